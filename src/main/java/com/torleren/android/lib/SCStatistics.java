/*
 * Entry point for statistics. init runs only once: it stores the app id, secret, host and save
 * path in SCStsGlobal and maps interface names to alternate hosts. It then initialises
 * SCStatisticsHelp and starts the sending thread of SCStsNet. The submit, pause and resume methods
 * pass straight through to SCStatisticsHelp.
 */
package com.torleren.android.lib;

import android.content.Context;

import java.util.Map;

public class SCStatistics 
{
  private static SCStatistics s_instance = null;
  boolean isInit = false;
  SCStsDelegate objectCall = null;
  Context mContext = null;
  
  public static SCStatistics sharedInstance(){
    if(s_instance == null){
    	s_instance = new SCStatistics();
    }        
    
    return s_instance;
  }
  
  public void init(Context context,String appid,String secret,String host,String otherHosts,String useInterface,SCStsDelegate delegate){
	// Once initialised, later calls are ignored, along with any new arguments they carry.
	if (!isInit)	{
    	context.getExternalCacheDir();
    	mContext = context.getApplicationContext();
    	SCStsGlobal.SAVE_FILE_PATH = context.getApplicationContext().getFilesDir().getAbsolutePath() + "/";
    	
      isInit = true;
      SCStsGlobal.URL = host;
      SCStsGlobal.strAppid = appid;
      SCStsGlobal.strSecret = secret;
      objectCall = delegate;
      
      // otherHosts and useInterface are "_"-separated groups; each interface group is ","-separated
      String[] hosts = otherHosts.split("_");
      String[] interfaces = useInterface.split("_");
      // Hosts are mapped only when the group counts match. For example, otherHosts "h1_h2" with
      // useInterface "a,b_c" maps a and b to h1 and c to h2. A count mismatch leaves interfaceUrl
      // untouched.
      if (hosts.length > 0 && hosts.length == interfaces.length) {
    	  for (int i = 0; i < hosts.length; i++) {
    		  String[] childfaces = interfaces[i].split(",");
    		  for (int j = 0; j < childfaces.length; j++) {
    			  SCStsGlobal.interfaceUrl.put(childfaces[j], hosts[i]);
    		  }
    	  }
      }
      
      // The helper is initialised before the sending thread starts.
      SCStatisticsHelp.init(this);
      SCStsNet.sharedInstance().startSendMsgThread();
    }
  }
  
  public void submitStatistics(String msgHead,Map<String,String> hMap,boolean isStore){
	  SCStatisticsHelp.submitStatistics(msgHead,hMap,isStore);
  }
  public void submitStatistics(String msgHead,String jsonData,boolean isStore){
	  SCStatisticsHelp.submitStatistics(msgHead,jsonData,isStore);
  }
  
  public void onPause()
  {
	  SCStatisticsHelp.onPause();
  }
  
  public void onResume()
  {
	  SCStatisticsHelp.onResume();
  }
  
}

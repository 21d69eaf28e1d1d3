/*
 * Runs a runtime-permission request flow for one activity. requestPermission stores each request
 * by id, then runs the grant callback, shows an optional explanation dialog, or asks the system
 * directly. The activity must forward its permission results to onRequestPermissionsResult and its
 * activity results to onActivityResult. Both look the request up by request code in the shared map
 * and run the grant or refusal callback. A refusal the system will no longer prompt for leads to a
 * dialog that opens the app's settings page, and the return from that page is checked again. init
 * must supply the activity before any request.
 */
package com.torleren.android.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

public class RequestPermissionMgr 
{
	/**
	 * One request. Its id serves as the request code for both the system prompt and the settings
	 * page, and the four tip strings fill each dialog's title, message and two buttons. It is a
	 * non-static inner class, so outside code gets instances through the manager's create methods.
	 */
	public class RequestPermissionData
	{
		public Integer id = null;
		public String permission = null;
		public Runnable allowablePermissionRunnable = null;
		public Runnable disallowablePermissionRunnable = null;
		public String tipTitle = null;
		public String tipMessage = null;
		public String tipSure = null;
		public String tipCancel = null;
		
		RequestPermissionData(){}
		
		RequestPermissionData(Integer id, String permission, Runnable allowablePermissionRunnable, Runnable disallowablePermissionRunnable, 
				String tipTitle, String tipMessage, String tipSure, String tipCancel)
		{
			this.id = id;
			this.permission = permission;
			this.allowablePermissionRunnable = allowablePermissionRunnable;
			this.disallowablePermissionRunnable = disallowablePermissionRunnable;
			
			this.tipTitle = tipTitle;
			this.tipMessage = tipMessage;
			this.tipSure = tipSure;
			this.tipCancel = tipCancel;
		}
	}
	
	/**
	 * Created on the first call to sharedInstance, with no locking.
	 */
	private static RequestPermissionMgr s_instance = null;
	/**
	 * Requests keyed by id. A later request with the same id replaces the earlier one, and no
	 * entry is removed here.
	 */
	private Map<Integer, RequestPermissionData> mRequestPermissionData = new HashMap<Integer, RequestPermissionData>();
	/**
	 * Used for permission checks, dialogs and starting the settings page, so init must set it
	 * before any request.
	 */
	private Activity mGameActivity = null;
	/**
	 * Only the settings-page dialog is kept here, so onActivityResult can dismiss it once the
	 * permission comes back granted.
	 */
	private AlertDialog mDialog;
	
	public RequestPermissionData createRequestPermissionData()
	{
		return new RequestPermissionData();
	}
	
	public RequestPermissionData createRequestPermissionData(Integer id, String permission, Runnable allowablePermissionRunnable, Runnable disallowablePermissionRunnable, 
			String tipTitle, String tipMessage, String tipSure, String tipCancel)
	{
		return new RequestPermissionData(id, permission, allowablePermissionRunnable, disallowablePermissionRunnable, tipTitle, tipMessage, tipSure, tipCancel);
	}
	
	public static RequestPermissionMgr sharedInstance()
	{
		if (s_instance == null)
		{
			s_instance = new RequestPermissionMgr();
		}
		
		return s_instance;
	}
	
	public void init(Activity gameActivity)
	{
		mGameActivity = gameActivity;
	}
	
	/**
	 * The request is stored only when it has both an id and a permission, because results are
	 * matched by id. Below Android M, permissions are granted at install, so the grant callback
	 * runs at once.
	 */
	public void requestPermission(RequestPermissionData reqData)
	{
		if (reqData != null && reqData.id != null && reqData.permission != null)
		{
			mRequestPermissionData.put(reqData.id, reqData);
		}		
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
		{		
		    int permissionCheck = ContextCompat.checkSelfPermission(mGameActivity.getApplicationContext(), reqData.permission);
		    
		    if(permissionCheck != PackageManager.PERMISSION_GRANTED)
		    {		    	    		    	
		    	// A non-empty tipMessage means explain first: confirming sends the system request,
		    	// while cancelling runs the refusal callback without asking the system. With
		    	// tipMessage "" the system prompt appears directly.
		    	if (reqData.tipMessage != null && reqData.tipMessage.length() > 0)
		    	{
		    		new AlertDialog.Builder(mGameActivity)
		            .setTitle(reqData.tipTitle)
		            .setMessage(reqData.tipMessage)
		            .setPositiveButton(reqData.tipSure, new DialogInterface.OnClickListener() 
		            {
		            	public void onClick(DialogInterface dialog, int which) 
		            	{
		            		ActivityCompat.requestPermissions(mGameActivity, new String[] { reqData.permission }, reqData.id);
		            	}		
			        })
			        .setNegativeButton(reqData.tipCancel, new DialogInterface.OnClickListener() 
			        {
			        	public void onClick(DialogInterface dialog, int which) 
			        	{
			        		if (reqData.disallowablePermissionRunnable != null)
			        		{
			        			reqData.disallowablePermissionRunnable.run();
			        		}
			        	}
			        })
			        .setCancelable(false)
			        .show();		
		    	}
		    	else
		    	{
		    		ActivityCompat.requestPermissions(mGameActivity, new String[] { reqData.permission }, reqData.id);
		    	}
		    }
		    else
		    {			    	
		    	if (reqData.allowablePermissionRunnable != null)
		    	{
		    		reqData.allowablePermissionRunnable.run();
		    	}    	
		    }		
		}
		else
		{
			if (reqData.allowablePermissionRunnable != null)
	    	{
	    		reqData.allowablePermissionRunnable.run();
	    	}
		}	
	}
	
	/**
	 * Forward the activity's permission result here. Only the first permission and result are
	 * read, matching the single permission requestPermission asks for; empty arrays, from an
	 * interrupted prompt, count as a refusal.
	 */
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
		{
			// Request codes that requestPermission never stored are ignored.
			RequestPermissionData reqData = mRequestPermissionData.get(requestCode);
					
			if (reqData != null)
			{
				if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
				{
					// After a denial, shouldShowRequestPermissionRationale returns false when the
					// user chose not to be asked again. So false here, with a non-empty result, is
					// treated as a permanent refusal.
					boolean plainDenial = grantResults.length == 0 || mGameActivity.shouldShowRequestPermissionRationale(permissions[0]);
					
					// Denied permanently: offer to open the app's settings page
					if (!plainDenial)
					{
		    			if (reqData.tipMessage != null && reqData.tipMessage.length() > 0)
				    	{
				    		mDialog = new AlertDialog.Builder(mGameActivity)
					            .setTitle(reqData.tipTitle)
					            .setMessage(reqData.tipMessage)
					            .setPositiveButton(reqData.tipSure, new DialogInterface.OnClickListener() 
					            {
					            	public void onClick(DialogInterface dialog, int which) 
					            	{
					            		// The request id is used as the request code, so the
					            		// return from the settings page reaches onActivityResult
					            		// under the same map key.
					            		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					    				intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					    				Uri uri = Uri.fromParts("package", mGameActivity.getPackageName(), null);
					    				intent.setData(uri);
					    				mGameActivity.startActivityForResult(intent, reqData.id);
					            	}		
						        })
						        .setNegativeButton(reqData.tipCancel, new DialogInterface.OnClickListener() 
						        {
						        	public void onClick(DialogInterface dialog, int which) 
						        	{
						        		if (reqData.disallowablePermissionRunnable != null)
						        		{
						        			reqData.disallowablePermissionRunnable.run();
						        		}
						        	}
						        })
						        .setCancelable(false)
						        .show();		
				    	}
				    	else
				    	{
		        			if (reqData.disallowablePermissionRunnable != null)
		    		        {
		    		        	reqData.disallowablePermissionRunnable.run();
		    		        }
		        		}
					}
					else
					{
						// An interrupted prompt (empty results) or a denial whose rationale can still
						// be shown is a plain denial: report refusal without a dialog.
						if (reqData.disallowablePermissionRunnable != null)
			        	{
			        		reqData.disallowablePermissionRunnable.run();
			        	}
					}					
				}
				else
				{
					if (reqData.allowablePermissionRunnable != null)
					{
						reqData.allowablePermissionRunnable.run();
					}
				}			
			}		
		}	
	}
	
	/**
	 * The result code from the settings page is not read. The permission is checked afresh, since
	 * that reflects what the user changed.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (mGameActivity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
		{
			RequestPermissionData reqData = mRequestPermissionData.get(requestCode);
			
			if (reqData != null)
			{
				int permissionCheck = ContextCompat.checkSelfPermission(mGameActivity, reqData.permission);

				if(permissionCheck != PackageManager.PERMISSION_GRANTED)
				{
					if (reqData.disallowablePermissionRunnable != null)
        			{
						reqData.disallowablePermissionRunnable.run();						
        			}
				}
				else		
				{
					// The settings dialog is non-cancelable, so it would stay on screen after a
					// grant unless it is dismissed here.
					if (mDialog != null && mDialog.isShowing())
					{
						mDialog.dismiss();
					}
					
					if (reqData.allowablePermissionRunnable != null)
	    	    	{
	    	    		reqData.allowablePermissionRunnable.run();
	    	    	}   
				}		
			}		
		}		
	}
}

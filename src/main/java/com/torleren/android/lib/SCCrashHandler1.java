/*
 * Catches uncaught exceptions for the whole process once init installs it as the default handler.
 * On a crash it builds a JSON report of the device, stack frames, message and time. It saves the
 * report and a screenshot of the activity under the cache directory, then starts an asynchronous
 * upload to the configured host. A blocking dialog on a new looper thread follows, and its only
 * button exits the process. With no activity or no exception, the handler that was in place before
 * init receives the crash instead.
 */
package com.torleren.android.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"NewApi","SimpleDateFormat"})
public class SCCrashHandler1 implements Thread.UncaughtExceptionHandler{
	private static SCCrashHandler1 crashHandler;
	private Throwable ThrEx;
	private Activity mActivity;
	private Context mContext;      
	// Captured by init before replacement, so crashes this class declines still reach the earlier
	// handler.
	private Thread.UncaughtExceptionHandler mDefaultHandler;	
	// Upload address from init. It is static, and UpBug reads it through the execute arguments.
	private static String Host = "";
    private static String bugPath = null;

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("Seacow", "Application is Crash!");
		boolean handleException = handleException(ex);
		if(!handleException && mDefaultHandler != null){
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
	
	
    // Returns false with no side effects when there is no exception or init has not supplied an
    // activity.
    private boolean handleException(final Throwable ex) {
		if(ex == null || mActivity == null){
			return false;
		}
		ThrEx = ex;
		// The string is also the report's file name.
		SimpleDateFormat  sDateFormat = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");    
		String currentTimeString = sDateFormat.format(new Date());
		JSONObject jsonObject= new JSONObject();
		try {
			String info = "Device:"+Build.MODEL+" OS Version:"+Build.VERSION.RELEASE;
			jsonObject.put("device", info);
			String callStack = "";
			// Each frame's text is appended with no separator between frames.
			for (int i = 0; i < ThrEx.getStackTrace().length; i++) {
				callStack = callStack + ThrEx.getStackTrace()[i].toString(); 
			}
			jsonObject.put("callStackSymbols",callStack);
			jsonObject.put("name",ThrEx.fillInStackTrace());
			jsonObject.put("reason",ThrEx.getLocalizedMessage());
			jsonObject.put("time",currentTimeString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Bitmap screenShot = takeScreenShot(mActivity);
		// The external cache directory is used when available; otherwise the internal cache is
		// used.
		bugPath = saveBug(screenShot,jsonObject.toString(),mContext,(mActivity.getExternalCacheDir() != null ? mActivity.getExternalCacheDir() : mActivity.getCacheDir()).toString(),currentTimeString);
		Log.d("Seacow", "picPath"+bugPath);
		// The three arguments are the screenshot path, the host and the report JSON, in the order
		// doInBackground reads them.
		new UpBug().execute(bugPath+".png", Host, jsonObject.toString());
		// An AlertDialog needs a Looper on its thread. Looper.loop keeps this thread servicing the
		// dialog until its button calls System.exit.
		new Thread(){
			public void run() {
				Looper.prepare();
				new AlertDialog.Builder(mActivity)
				.setTitle("提示")
				.setCancelable(false)
				.setMessage("亲，程序马上崩溃了...")
				.setNeutralButton("没关系",new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						System.exit(0);
					}})
				.create()
				.show();
				Looper.loop();
			};
		}.start();
		return true;
	}
	
	/**
	 * Installs this handler as the default uncaught exception handler; call from onCreate.
	 */
	public void init(Activity mActivity,String Host){
		SCCrashHandler1.Host = Host;
		this.mActivity = mActivity;
		this.mContext = mActivity.getApplicationContext();
		// The current default handler must be read before setDefaultUncaughtExceptionHandler
		// replaces it, or it would be lost.
		this.mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
	
	// messageArry pairs by index with messageKeyArry, and pathToOurFile with fileRegion. The
	// response body is returned as UTF-8 text. An error status makes getInputStream throw
	// IOException, and the connection is disconnected either way.
	public String postFile(String[] pathToOurFile,String[] fileRegion,String urlServer,
            String[] messageArry,String[] messageKeyArry)
		                  throws ClientProtocolException, IOException, JSONException {
		// Files and messages go as one multipart/form-data post; a file that is not there is left out.
		String boundary = "----SCCrashHandler" + System.currentTimeMillis();
		HttpURLConnection conn = (HttpURLConnection) new URL(urlServer).openConnection();
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		for (int i = 0; i < messageArry.length; i++) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + messageKeyArry[i]
					+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + messageArry[i] + "\r\n").getBytes("UTF-8"));
		}
		for (int i = 0; i < pathToOurFile.length; i++) {
			File file = new File(pathToOurFile[i]);
			if (!file.exists()) {
				continue;
			}
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileRegion[i] + "\"; filename=\""
					+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			FileInputStream in = new FileInputStream(file);
			byte[] buffer = new byte[4096];
			// read returns -1 at end of stream, which ends the copy. Each chunk of up to 4096
			// bytes is written as read.
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.write("\r\n".getBytes("UTF-8"));
		}
		// The boundary followed by two dashes closes the multipart body. Closing the stream
		// completes the request body.
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				answer.write(buffer, 0, n);
			}
			in.close();
			return answer.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
	
	private SCCrashHandler1(){
	}

	
	// Created on first call, with no locking. The constructor is private, so this is the only way
	// to get an instance.
	public static SCCrashHandler1 instance(){
		if(crashHandler == null){
			crashHandler = new SCCrashHandler1();
		}
		return crashHandler;
	}
	
	// Draws the activity's window into a Bitmap; null while the window has no size yet.
	public static Bitmap takeScreenShot(Activity pActivity) {
		View view = pActivity.getWindow().getDecorView();
		// A window not yet laid out reports zero size, and Bitmap.createBitmap rejects a zero
		// width or height.
		if (view.getWidth() <= 0 || view.getHeight() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}    
	
	// Appends bugText to folderName/CrashReport/picName.txt and, if a bitmap is given, writes
	// picName.png beside it. Returns the path without extension only when the PNG was written,
	// otherwise null.
	public static String saveBug(Bitmap pBitmap,String bugText,Context context,String folderName,String picName){
		
		// mkdir creates only the last directory level, so folderName itself must already exist.
		File sdDirFile = new File(folderName+"/CrashReport");    
        if (!sdDirFile.exists()) {
        	 sdDirFile.mkdir();
        } 
        String fileFolder = sdDirFile.toString();
        String savePath = fileFolder+"/"+picName;
       
		SCFileManager.sharedInstance().saveFile(savePath+".txt",bugText+"\n",true); 
        
		if (pBitmap!=null) {
			try {
				FileOutputStream fos = new FileOutputStream(savePath+".png");
				if (null != fos) {
					// PNG is lossless, so the quality value 90 has no effect on the output.
					pBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
					fos.flush();
					fos.close();
					Log.d("Seacow", "pBitmap 成功");
					return savePath;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}   
		}
		return null;
	}
	 
	// Only the fully mounted, writable state counts. Read-only media returns false.
	public static boolean hasSdcard() {
		  String state = Environment.getExternalStorageState();
	    if (state.equals(Environment.MEDIA_MOUNTED)) {
	      return true;
	    } else {
	      return false;
	    }
	 }
	
	// Uploads one crash report off the main thread. The screenshot goes as form field fileField
	// and the report text as field bug. The result is the server's reply, or null when the upload
	// threw.
	class UpBug extends AsyncTask<String, Integer, String>
	{
		String picPath;
		String webURL;
		String bugMsg;
		String data;
		@Override
		protected void onPreExecute() {
			
		}
		
		@Override
		protected String doInBackground(String... params) {
			picPath = params[0];
			webURL  = params[1];
			bugMsg  = params[2];
			data = null;
			try {
				  
					data = postFile(new String[]{picPath}, new String[]{"fileField"}, webURL, new String[]{bugMsg}, new String[]{"bug"});
					
				} catch (ClientProtocolException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			// The screenshot is deleted after every upload attempt, successful or not. The text
			// report stays on disk.
			File file = new File(picPath);
			if (file.exists()) {
				file.delete();
			}
			Log.d("Seacow", "onPostExecute: "+result);
		}


	}
	
}

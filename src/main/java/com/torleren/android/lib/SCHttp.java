/*
 * Performs blocking HTTP GET and form POST requests on the caller's thread and reports the outcome
 * through an SCHttpDelegate. Both methods pass the open response stream to Success, close it as
 * soon as Success returns, and send any exception to Error. The connection is disconnected in
 * every case.
 */
package com.torleren.android.lib;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SCHttp
{
	private static SCHttp s_instance = null;
	
	public static SCHttp sharedInstance()
	{
		if (s_instance == null) 
		{
			s_instance = new SCHttp();
		}
		return s_instance;
	}
	
	public void HttpGet(String strUrl, SCHttpDelegate delegate)
	{
		HttpURLConnection urlConnection = null;
		int nRlt = -1;
		
		try 
		{
			URL url = new URL(strUrl);
			urlConnection = (HttpURLConnection) url.openConnection();	
			urlConnection.setReadTimeout(30000);
			urlConnection.setConnectTimeout(30000);
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(false);
			urlConnection.setRequestMethod("GET");	
			urlConnection.setRequestProperty("Accept-Charset", "utf-8");					
			
			// For a status of 400 or above, getInputStream throws IOException, so such responses
			// reach Error rather than Success.
			nRlt = urlConnection.getResponseCode();
			InputStream in = urlConnection.getInputStream();
			
			// The delegate must consume the stream inside Success, because it is closed right
			// after.
			if (delegate != null)
				delegate.Success(nRlt, in);
			
			in.close();
		}
		catch (Exception e) 
		{
			if (delegate != null)
				delegate.Error(e);
			e.printStackTrace();
		}
		finally 
		{
			if (urlConnection != null)
			{
				urlConnection.disconnect();
			}
		}
	}
	   
	public void HttpPost(String strUrl, String msg, SCHttpDelegate delegate)
	{
		HttpURLConnection urlConnection = null;
		int nRlt = -1;
		
		try 
		{
			// msg is written exactly as given. No form encoding is applied here, although the
			// content type declares it.
			byte[] data = msg.getBytes("utf-8");
			URL url = new URL(strUrl);
			urlConnection = (HttpURLConnection) url.openConnection();	
			urlConnection.setReadTimeout(30000);
			urlConnection.setConnectTimeout(30000);
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.setRequestMethod("POST");	
			urlConnection.setUseCaches(false);	
			 
			urlConnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded;charset=utf-8");                    
			// The length counts encoded bytes rather than characters, so multibyte text is
			// measured correctly.
			urlConnection.setRequestProperty("Content-Length", String.valueOf(data.length));
			urlConnection.setRequestProperty("Accept-Charset", "utf-8");			
			OutputStream outStream = urlConnection.getOutputStream();
			outStream.write(data, 0, data.length);
			outStream.flush(); 
			outStream.close();

			nRlt = urlConnection.getResponseCode();
			InputStream in = urlConnection.getInputStream();
			
			if (delegate != null)
				delegate.Success(nRlt, in);
			
			in.close();
		}
		catch (Exception e) 
		{
			if (delegate != null)
				delegate.Error(e);
			e.printStackTrace();
		}
		finally 
		{
			if (urlConnection != null)
			{
				urlConnection.disconnect();
			}
		}
	}
}

/*
 * Drains SCStatisticsHelp's queue on one daemon thread. Each message taken is signed and posted
 * through SCHttp. Its outcome then goes first to SCStatisticsHelp.sent and then to the delegate.
 */
package com.torleren.android.lib;

import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.security.MessageDigest;

/**
 * Posts the queued statistics messages, one at a time on its own thread, form-encoded to the host
 * that SCStsGlobal.interfaceUrl maps the head to, else to SCStsGlobal.URL.
 */
public class SCStsNet
{
	private static SCStsNet s_instance = null;
	
	public static SCStsNet sharedInstance()
	{
		if (s_instance == null)
		{
			s_instance = new SCStsNet();
		}
		return s_instance;
	}
	
	/**
	 * Starts the sending thread; SCStatistics.init calls it once.
	 */
	public void startSendMsgThread()
	{
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// The loop ends only when an interrupt arrives while takeMessage is waiting.
				try
				{
					while (true)
					{
						send(SCStatisticsHelp.takeMessage());
					}
				}
				catch (InterruptedException e)
				{
				}
			}
		}, "SCStsNet");
		// As a daemon thread it doesn't keep the process alive.
		thread.setDaemon(true);
		thread.start();
	}
	
	/**
	 * Posts appid, head, data and sign, the MD5 hex of appid + head + data + secret. The delegate
	 * hears 0 when the host answered 200, else 1.
	 */
	private void send(String[] msg)
	{
		// An array so the delegate can set it. It stays 1 when Error runs, when an exception comes
		// before the post, or when no callback runs before HttpPost returns.
		final int[] status = {1};
		String host = SCStsGlobal.interfaceUrl.get(msg[0]);
		if (host == null)
		{
			host = SCStsGlobal.URL;
		}
		try
		{
			byte[] md5 = MessageDigest.getInstance("MD5").digest((SCStsGlobal.strAppid + msg[0] + msg[1] + SCStsGlobal.strSecret).getBytes("utf-8"));
			// %032x pads to 32 hex digits, so a digest whose first byte is 0x0a gives "0a..."
			// rather than losing the zero.
			String sign = String.format("%032x", new BigInteger(1, md5));
			String body = "appid=" + URLEncoder.encode(SCStsGlobal.strAppid, "utf-8")
					+ "&head=" + URLEncoder.encode(msg[0], "utf-8")
					+ "&data=" + URLEncoder.encode(msg[1], "utf-8")
					+ "&sign=" + sign;
			SCHttp.sharedInstance().HttpPost(host, body, new SCHttpDelegate()
			{
				@Override
				public void Success(int nRlt, InputStream in)
				{
					status[0] = nRlt == HttpURLConnection.HTTP_OK ? 0 : 1;
				}
				
				@Override
				public void Error(Exception e)
				{
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		SCStatisticsHelp.sent(msg, status[0] == 0);
		SCStatistics.sharedInstance().objectCall.SCStsSendResult(status[0]);
	}
}

/*
 * Holds the statistics queue shared by the submitting threads and SCStsNet's sending thread. queue
 * is the lock for every list and for paused, and the monitor that wakes takeMessage. Messages
 * enter from submitStatistics or from the file read in init, leave through takeMessage, and come
 * back through sent. sent drops a delivered stored message from the file, or parks a failed one in
 * failed until the next submission puts it back in the queue.
 */
package com.torleren.android.lib;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Queue of the messages that SCStsNet sends, each {head, data}. A stored message stays in
 * STORE_FILE under SCStsGlobal.SAVE_FILE_PATH until the host has taken it: when its post fails it
 * goes again with the next message, and at the next start.
 */
public class SCStatisticsHelp
{
	private static final String STORE_FILE = "scsts_msgs.json";
	private static final LinkedList<String[]> queue = new LinkedList<String[]>();
	/** Stored messages the host has not taken yet, in the order they were submitted. */
	private static final List<String[]> stored = new ArrayList<String[]>();
	/** Stored messages whose post failed, waiting for the next message. */
	private static final List<String[]> failed = new ArrayList<String[]>();
	private static boolean paused = false;
	
	/**
	 * Queues the stored messages left by the last run, then reports init 0 to the delegate.
	 */
	static void init(SCStatistics sts)
	{
		File file = new File(SCStsGlobal.SAVE_FILE_PATH + STORE_FILE);
		synchronized (queue)
		{
			try
			{
				// A missing file throws when opened, and content that doesn't parse throws before
				// any message is added; either way init starts with nothing stored.
				byte[] buf = new byte[(int) file.length()];
				DataInputStream in = new DataInputStream(new FileInputStream(file));
				in.readFully(buf);
				in.close();
				JSONArray msgs = new JSONArray(new String(buf, "utf-8"));
				for (int i = 0; i < msgs.length(); i++)
				{
					String[] msg = {msgs.getJSONArray(i).getString(0), msgs.getJSONArray(i).getString(1)};
					stored.add(msg);
					queue.add(msg);
				}
			}
			catch (Exception e)
			{
				// no stored messages yet
			}
		}
		sts.objectCall.SCStsInitResult(0);
	}
	
	/**
	 * Sends hMap as a JSON object.
	 */
	static void submitStatistics(String msgHead, Map<String, String> hMap, boolean isStore)
	{
		submitStatistics(msgHead, new JSONObject(hMap).toString(), isStore);
	}
	
	/**
	 * Queues the message after the stored ones that failed; without isStore it is sent once.
	 * Messages submitted before SCStatistics.init are dropped, as there is no host yet.
	 */
	static void submitStatistics(String msgHead, String jsonData, boolean isStore)
	{
		if (!SCStatistics.sharedInstance().isInit)
		{
			return;
		}
		String[] msg = {msgHead, jsonData};
		synchronized (queue)
		{
			if (isStore)
			{
				stored.add(msg);
				save();
			}
			// Failed stored messages go in ahead of the new one, so they are retried before it.
			queue.addAll(failed);
			failed.clear();
			queue.add(msg);
			queue.notifyAll();
		}
	}
	
	/**
	 * Blocks SCStsNet's thread until a message is queued and sending is not paused.
	 */
	static String[] takeMessage() throws InterruptedException
	{
		synchronized (queue)
		{
			// Rechecked after every wake-up, because onResume wakes the thread even when the queue
			// is empty, and a submission wakes it even while paused.
			while (paused || queue.isEmpty())
			{
				queue.wait();
			}
			return queue.removeFirst();
		}
	}
	
	/**
	 * SCStsNet's outcome of a post: a stored message leaves the file once the host has it, else
	 * waits for the next message.
	 */
	static void sent(String[] msg, boolean ok)
	{
		synchronized (queue)
		{
			// contains compares arrays by reference, so only the very array that was stored or
			// read in init matches; a message sent without isStore never matches, and its outcome
			// is ignored.
			if (stored.contains(msg))
			{
				if (ok)
				{
					stored.remove(msg);
					save();
				}
				else
				{
					failed.add(msg);
				}
			}
		}
	}
	
	static void onPause()
	{
		synchronized (queue)
		{
			paused = true;
		}
	}
	
	static void onResume()
	{
		synchronized (queue)
		{
			paused = false;
			queue.notifyAll();
		}
	}
	
	private static void save()
	{
		JSONArray msgs = new JSONArray();
		for (String[] msg : stored)
		{
			msgs.put(new JSONArray().put(msg[0]).put(msg[1]));
		}
		// Rewrites the whole file from stored each time, so it holds exactly the stored messages
		// not yet delivered.
		SCFileManager.sharedInstance().saveFile(SCStsGlobal.SAVE_FILE_PATH + STORE_FILE, msgs.toString(), false);
	}
}

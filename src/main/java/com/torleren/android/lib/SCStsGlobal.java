/*
 * Static fields read by SCStsNet's thread and SCStatisticsHelp; strAppid and strSecret go into
 * every message's form fields and its MD5 sign.
 */
package com.torleren.android.lib;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings of the in-house statistics, set once by SCStatistics.init.
 */
public class SCStsGlobal
{
	/** Folder of the stored messages file, ending in "/". */
	static String SAVE_FILE_PATH = null;
	/** Host that messages go to unless interfaceUrl maps their head elsewhere. */
	static String URL = null;
	static String strAppid = null;
	static String strSecret = null;
	/** Interface (message head) to the host it is posted to. */
	static Map<String, String> interfaceUrl = new HashMap<String, String>();
}

/*
 * Implemented by the host; SCStsNet calls SCStsSendResult once per post.
 */
package com.torleren.android.lib;

/**
 * Hears the in-house statistics' results; status 0 is success.
 */
public interface SCStsDelegate
{
	void SCStsInitResult(int status);
	
	void SCStsSendResult(int status);
}

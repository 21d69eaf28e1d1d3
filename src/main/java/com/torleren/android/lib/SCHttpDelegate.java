/*
 * Callback pair through which SCHttp reports either a response code with its body stream, or an
 * exception.
 */
package com.torleren.android.lib;

import java.io.InputStream;

public interface SCHttpDelegate 
{
	void Success(int nRlt, InputStream in);
	
	void Error(Exception e);
}

/*
 * Holds the start page image, the background colour and the launching activity, and starts
 * SCStartPageActivity. That activity reads the image and colour back from this singleton. init
 * must run first, or showStartPage does nothing.
 */
package com.torleren.android.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

public class SCStartpage {
	private static SCStartpage s_instance = null;
	
	public static SCStartpage sharedInstance() 
	{
		if (s_instance == null)
			s_instance = new SCStartpage();
		return s_instance;
	}
	
	public void init(Activity context, Drawable startpage, int bgColor)
	{
		s_mainActivity = context;
		StartPage = startpage;
		BackgroundColor = bgColor;
	}
	
	public void showStartPage()
	{
		if (s_mainActivity != null)
		{
			Intent intent = new Intent();
			intent.setClass(s_mainActivity, SCStartPageActivity.class);
			s_mainActivity.startActivity(intent);
		}
	}
	
	
	/**
	 * Read by SCStartPageActivity. It stays white unless init sets another colour.
	 */
	public int BackgroundColor = Color.WHITE;
	public Drawable StartPage = null;
	private Activity s_mainActivity = null;
}

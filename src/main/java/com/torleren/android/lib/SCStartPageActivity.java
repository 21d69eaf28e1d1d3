/*
 * Shows the drawable and background colour held by SCStartpage as a start page. It scales the
 * layout to fit the screen and finishes itself two seconds after the first layout pass. Layout and
 * views are looked up by resource name at run time, so those names must exist in the app's
 * resources.
 */
package com.torleren.android.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class SCStartPageActivity extends Activity 
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		Log.i("启动页", "SCStartPageActivity1");

		int layoutid = getResources().getIdentifier("scstartpage_layout", "layout", getPackageName());
		setContentView(layoutid);
		final ImageView img = (ImageView)findViewById(getResources().getIdentifier("scstartpage_imageview", "id", getPackageName()));
		img.setImageDrawable(SCStartpage.sharedInstance().StartPage);
		
		reLayer = (RelativeLayout)findViewById(getResources().getIdentifier("scstartpage_relative_layout", "id", getPackageName()));
		reLayer.setBackgroundColor(SCStartpage.sharedInstance().BackgroundColor);

        // Posting waits until the layout has been measured, so getWidth and getHeight return real
        // sizes instead of 0.
        reLayer.post(new Runnable() {
			
			@Override
			public void run() {

				final float width = reLayer.getWidth();
				final float height = reLayer.getHeight();
				
				// Layout is designed for 1280x720
				final float viewWidth = 1280.0f;
				final float viewHeight = 720.0f;

				float scalingFactorX = width / viewWidth;
				float scalingFactorY = height / viewHeight;

				// The smaller factor keeps the whole 1280x720 design on screen. At 1920x1080 both
				// factors are 1.5. At 2400x1080, X is 1.875 and Y is 1.5, so 1.5 is used.
				float scalingFactor = Math.min(scalingFactorX, scalingFactorY);
				SCScalingUtil.scaleViewAndChildren(reLayer, scalingFactor);
				
				Log.i("SCStartPageActivity", "scale = " + scalingFactor);
				Log.i("SCStartPageActivity", "width = " + width);
				Log.i("SCStartPageActivity", "height = " + height);
				

				Log.i("SCStartPageActivity", "img.Width = " + img.getWidth());
				Log.i("SCStartPageActivity", "img.Height = " + img.getHeight());
				
				final Handler handler = new Handler();				
				Runnable runnable = new Runnable() {

					@Override
					public void run() {
						Log.i("启动页", "SCStartPageActivity2");
						SCStartPageActivity.this.finish();
						Log.i("启动页", "SCStartPageActivity3");
					}
				};
				// The two seconds count from the first layout pass, not from onCreate.
				handler.postDelayed(runnable, 2000);
			}
		});
	}
	
	private RelativeLayout reLayer;
}

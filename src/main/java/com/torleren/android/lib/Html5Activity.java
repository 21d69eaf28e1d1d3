/*
 * Displays one page in a WebView built in code, taking its settings from the intent that started
 * it.
 */
package com.torleren.android.lib;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows "url" of the Bundle under the extra "bundle" in a WebView. With "backClose" true, Back
 * closes the page at once; otherwise it first goes back through the pages opened in it.
 */
public class Html5Activity extends Activity {
	private WebView webView;
	private boolean backClose;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent must carry the "bundle" extra holding "url"; a missing "backClose" reads as
		// false, so Back walks the history.
		Bundle bd = getIntent().getBundleExtra("bundle");
		backClose = bd.getBoolean("backClose");

		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open in this WebView, so they are in its history.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(bd.getString("url"));
	}

	@Override
	public void onBackPressed() {
		// canGoBack is false on the first page, so Back then closes the activity whatever
		// backClose is.
		if (!backClose && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}

/*
 * Plays content passed by another screen in a WebView with JavaScript on. onCreate hands the
 * "embed_html" extra to loadUrl, and the back key blanks and stops the page before closing the
 * screen.
 */
package com.alronia.camu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class DailyMotionWebView extends Activity {
	private WebView myWebView;
	private Bundle bundle;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daily_motion);
		// Extras must be present, since without them getExtras returns null and the next line
		// throws.
		bundle = getIntent().getExtras();
		String html = bundle.getString("embed_html");

		myWebView = (WebView) findViewById(R.id.webView);
		WebSettings webSettings = myWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		myWebView.loadUrl(html);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			myWebView.loadUrl("about:blank");
			myWebView.clearHistory();
			myWebView.stopLoading();
			finish();
			ret = true;
			break;

		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}


}

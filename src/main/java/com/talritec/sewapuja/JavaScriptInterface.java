package com.talritec.sewapuja;

import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * Bridge that the WebView page calls as MyHandler. Each method forwards to MainActivity, and the
 * seek and length results are returned as strings for JavaScript.
 */
public class JavaScriptInterface {
	protected MainActivity parentActivity;
	protected WebView mWebView;
	
	private Handler handler;
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			timeCounter();
		}
	};
	
	
	public JavaScriptInterface(final MainActivity a, WebView w){
		parentActivity = a;
		mWebView = w;
	}
	
	
	@JavascriptInterface
	public void loadURL(final String url) {
		// Methods marked @JavascriptInterface run off the UI thread, so the WebView call is posted
		// to it.
		parentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mWebView.loadUrl(url);
			}
		});
	}

	@JavascriptInterface
	public void AudioPlay(final String str) {
		parentActivity.play(str);
	}
	
	@JavascriptInterface
	public String AudioSeek() {
	   // Forwards the playback position in whole seconds, as reported by Audio.AudioSeek.
	   return parentActivity.AudioSeek().toString();
	}
	
	@JavascriptInterface
	public String AudioLength() {
	   return parentActivity.AudioLength().toString();
	}
	
	@JavascriptInterface
	public void AudioPause() {
		parentActivity.Pause();
	}
	
	@JavascriptInterface
	public void AudioStop() {
		parentActivity.AudioStop();
	}
	
	@JavascriptInterface
	private void timeCounter() {
		Integer time = parentActivity.AudioSeek() / 1000;
		parentActivity.updateTimer(time);
	}
}

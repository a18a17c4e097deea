/*
 * Hosts a full-screen WebView that loads a bundled HTML page and exposes JavaScriptInterface to
 * it, and owns the single Audio player. Calling play loads a playlist and starts a self-repeating
 * one-second loop. The loop pushes remaining seconds to the page's showTimer function, and
 * onDestroy removes any pending tick.
 */
package com.talritec.sewapuja;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebSettings;
import android.webkit.WebView;

@SuppressLint("SetJavaScriptEnabled")
public class MainActivity extends Activity {

	private WebView mWebView;
	public Audio audio = new Audio();
	
	private Handler handler = new Handler();
	boolean twice = false;
	Runnable runnable = new Runnable() {
		 @Override
		 public void run() {
			 AudioTimerCheck();
		 }
	 };
	
	@Override 
	public void onBackPressed() {
		// Back navigates web history first and leaves the app only when there is none.
		if(mWebView.isFocused() && mWebView.canGoBack()){
			mWebView.goBack();       
		}  
		else {
			super.onBackPressed();
			finish();
			// Ends the whole process, which also stops any audio still playing.
			System.exit(0);
		}   	
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
				
		/* Web view */
		mWebView = findViewById(R.id.wvPortal);
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		// Devices below KitKat get a separate page variant.
		String startPage = (currentapiVersion < android.os.Build.VERSION_CODES.KITKAT) ? "index_v5.html" : "index.html";
		WebSettings ws = mWebView.getSettings();
		ws.setJavaScriptEnabled(true);
		mWebView.setFocusable(true);
		mWebView.setFocusableInTouchMode(true);
		ws.setDomStorageEnabled(true);
		ws.setAllowFileAccessFromFileURLs(true);
		ws.setAllowUniversalAccessFromFileURLs(true);
		ws.setDefaultTextEncodingName("utf-8");
		// The ap query parameter passes the API level to the page.
		mWebView.loadUrl("file:///android_asset/www/" + startPage + "?ap="+currentapiVersion);
		mWebView.addJavascriptInterface(new JavaScriptInterface(this, mWebView), "MyHandler");
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			WebView.setWebContentsDebuggingEnabled(true);
		}
	}
	
	@Override
	public void onDestroy() {
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}
	
	//######################################### Audio	
	public void play(String str) {
		audio.setAudio(str);
		// The application context is used only to open the asset file.
		audio.PlayMyAudio(getApplicationContext());
		AudioTimerCheck();
	}
	
	public Integer AudioLength(){
		return audio.AudioLength();
	}
	
	public Integer AudioSeek(){
		return audio.AudioSeek();
	}
	
	public void Pause() {
		audio.PauseMyAudio();
	}
	
	public void AudioStop() {
		audio.StopMyAudio();
	}
		
	public void AudioTimerCheck(){
		// For a 180-second track at 45 seconds this sends showTimer(135).
		updateTimer(AudioLength() - AudioSeek());
		// Removing before posting keeps a single pending tick even when play is called repeatedly.
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, 1000);
	}
	
	public void updateTimer(final Integer time) {
		final String script = "javascript:showTimer(" + time + ");";
		this.runOnUiThread(new Runnable() {
			public void run() {
				// evaluateJavascript exists only from KitKat, so older versions run the script as
				// a javascript: URL.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
				   mWebView.evaluateJavascript(script, null);
				}else{
				   mWebView.loadUrl(script);
				}
			}
		});
	}
}

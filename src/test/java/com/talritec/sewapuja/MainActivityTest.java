/*
 * Robolectric tests that start MainActivity through the package's launcher intent and drive its
 * WebView's "MyHandler" JavaScriptInterface the way page script would, for both audio playback and
 * page navigation. Setup registers fake song durations keyed by each asset's start offset. It also
 * records every ShadowMediaPlayer in creation order, so a test can check which song each player
 * got and what state it reached. Time moves only when the main looper is idled, which runs queued
 * callbacks such as activity.runnable. timers() counts how many of those are pending.
 */
package com.talritec.sewapuja;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private Intent launch;
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private WebView webView;
	private ShadowWebView web;
	private JavaScriptInterface handler;
	/**
	 * Filled by the create listener, so index 0 is the first player created in a test, index 1 the
	 * next, and so on.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();

	@Before
	public void start() throws IOException {
		Context app = RuntimeEnvironment.getApplication();
		launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
		activity = controller.get();
		webView = activity.findViewById(R.id.wvPortal);
		web = shadowOf(webView);
		handler = (JavaScriptInterface) web.getJavascriptInterface("MyHandler");
		// each song is told apart by its place in the packed assets
		DataSource.setFileDescriptorTransform((fd, offset) -> String.valueOf(offset));
		// Durations are in milliseconds: aarti's 2000 makes AudioLength report "2", and bhajan's
		// 3000 makes it report "3".
		ShadowMediaPlayer.addMediaInfo(song("aarti"), new MediaInfo(2000, 0));
		ShadowMediaPlayer.addMediaInfo(song("bhajan"), new MediaInfo(3000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	/**
	 * Builds the same key the transform yields when a player is handed this asset's descriptor, so
	 * it matches both the MediaInfo lookup and players' getDataSource.
	 */
	private DataSource song(String name) throws IOException {
		try (AssetFileDescriptor song = activity.getAssets().openFd("www/audio/" + name + ".mp3")) {
			return DataSource.toDataSource(String.valueOf(song.getStartOffset()));
		}
	}

	private void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private int timers() {
		int count = 0;
		// Looper has no public list of pending messages, so this walks the queue's private head
		// and next links and counts messages whose callback is the activity's runnable.
		for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
			if (m.getCallback() == activity.runnable) count++;
		}
		return count;
	}

	@Test
	public void launcherStartsTheStartPageWithMyHandler() {
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		assertEquals("file:///android_asset/www/index.html?ap=35", web.getLastLoadedUrl());
		assertEquals(JavaScriptInterface.class, handler.getClass());
	}

	@Test
	public void findsResourceIdsByName() {
		assertEquals(R.id.wvPortal, Audio.getResourceId("wvPortal", R.id.class));
		assertEquals(R.drawable.ic_launcher, Audio.getResourceId("ic_launcher", R.drawable.class));
		assertEquals(R.string.app_name, Audio.getResourceId("app_name", R.string.class));
		// A name with no matching field yields 0 rather than throwing.
		assertEquals(0, Audio.getResourceId("missing", R.id.class));
	}

	@Test
	public void playsTheListInTurnAndCountsDown() throws IOException {
		handler.AudioPlay("aarti,bhajan");
		assertEquals(song("aarti"), players.get(0).getDataSource());
		assertEquals("2", handler.AudioLength());
		// One second in, a second of aarti's two has passed, so the seek reads "1" and the page is
		// told to show 1.
		idle(1);
		assertEquals("1", handler.AudioSeek());
		assertEquals("javascript:showTimer(1);", web.getLastEvaluatedJavascript());
		// At two seconds aarti's 2000 ms are used up: its player ends and a new one starts bhajan.
		idle(1);
		assertEquals(State.END, players.get(0).getState());
		assertEquals(song("bhajan"), players.get(1).getDataSource());
		assertEquals(State.STARTED, players.get(1).getState());
		assertEquals("3", handler.AudioLength());
	}

	@Test
	public void sameListPausesAndResumesAndPauseAndStopWork() {
		handler.AudioPlay("aarti,bhajan");
		// Playing the list that is already playing pauses the same player rather than creating
		// another, and a third call resumes it.
		handler.AudioPlay("aarti,bhajan");
		assertEquals(State.PAUSED, players.get(0).getState());
		handler.AudioPlay("aarti,bhajan");
		assertEquals(State.STARTED, players.get(0).getState());
		handler.AudioPause();
		assertEquals(State.PAUSED, players.get(0).getState());
		handler.AudioStop();
		assertEquals(State.END, players.get(0).getState());
		// With nothing playing, seek and length both read "0".
		assertEquals("0", handler.AudioSeek());
		assertEquals("0", handler.AudioLength());
	}

	@Test
	public void stopAndPauseDoNothingAfterTheListEnds() {
		handler.AudioPlay("aarti");
		// Two seconds finish the list's only song, so the later stop and pause find nothing to act
		// on.
		idle(2);
		handler.AudioStop();
		handler.AudioPause();
		assertEquals(State.END, players.get(0).getState());
	}

	@Test
	public void keepsOneTimerAndDropsItAtDestroy() {
		handler.AudioPlay("aarti");
		// Switching lists still leaves exactly one countdown queued, and destroying the activity
		// removes it.
		handler.AudioPlay("bhajan");
		assertEquals(1, timers());
		controller.destroy();
		assertEquals(0, timers());
	}

	@Test
	public void playsTheListFromItsFirstSongAfterStop() throws IOException {
		handler.AudioPlay("aarti,bhajan");
		handler.AudioStop();
		handler.AudioPlay("aarti,bhajan");
		// After a stop, replaying creates a fresh player at index 1 that starts from aarti rather
		// than resuming.
		assertEquals(song("aarti"), players.get(1).getDataSource());
		assertEquals(State.STARTED, players.get(1).getState());
	}

	@Test
	public void loadsAPageAndBackReturns() {
		// Seeds the shadow's history so going back has an earlier page to return to.
		web.pushEntryToHistory(web.getLastLoadedUrl());
		handler.loadURL("file:///android_asset/www/bhajan.html");
		assertEquals("file:///android_asset/www/bhajan.html", web.getLastLoadedUrl());
		web.pushEntryToHistory(web.getLastLoadedUrl());
		// Robolectric's WebView hands requestFocus to a renderer that does nothing: the page takes focus as a touch gives it
		ReflectionHelpers.callInstanceMethod(View.class, webView, "handleFocusGainInternal", ClassParameter.from(int.class, View.FOCUS_DOWN), ClassParameter.from(Rect.class, null));
		// Back from the loaded page returns the WebView to the start page.
		activity.onBackPressed();
		assertEquals("file:///android_asset/www/index.html?ap=35", webView.getUrl());
	}
}

/*
 * Plays a comma-separated list of MP3 files from the app's assets one after another through a
 * single MediaPlayer. setAudio must run before PlayMyAudio, because it fills Songs and sets the
 * mp3 path. PlayMyAudio toggles pause and resume when that path is already loaded. Otherwise it
 * releases the old player and starts a new one, whose completion listener advances index and calls
 * PlayMyAudio again until the list ends. StopMyAudio resets all playback state, and the two query
 * methods report whole seconds, or 0 when no player exists.
 */
package com.talritec.sewapuja;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

public class Audio {

	Context context;
	private MediaPlayer mp;
	private Boolean paused = false;
	private Boolean playing = false;
	private String mp3;
	private String mp3playing;
	private Integer Total;
	private Integer index;
	private String[] Songs;
	
	/**
	 * Looks up a generated resource constant by field name through reflection. Any class other
	 * than drawable or id falls back to R.string, and a missing field yields 0.
	 */
	public static int getResourceId(String pVariableName, Class<?> pResourceClass) {
		Class<?> c = null; 
	    if (pResourceClass == R.drawable.class)	c = R.drawable.class;
	    else if (pResourceClass == R.id.class)	c = R.id.class;
	    else c = R.string.class;
	    try {
			return c.getField(pVariableName).getInt(null);
	    } catch (Exception e) {
	        return 0;
	    }
	}
	
	public Integer AudioLength(){
		Integer seconds;		
		
		if (mp != null) {
			// Integer division truncates milliseconds, so 125500 ms reports 125 seconds.
			seconds = mp.getDuration()/1000;
		}else {
			seconds = 0;
		}
		
		return seconds;
	}
	
	public Integer AudioSeek(){
		Integer seconds;	
		
		if (mp != null) {
			seconds = mp.getCurrentPosition()/1000;
		}else {
			seconds = 0;
		}
		
		return seconds;
	}
	
	private void toPlay(Integer i) {
		// With Songs {"a","b"} and i = 1 the path becomes "www/audio/b.mp3", relative to the
		// assets root.
		mp3 = "www/audio/" + Songs[i] + ".mp3";
	}
	
	public void setAudio(String str) {
		// Resets the playlist to its first track, so calling this again with the same list while
		// paused leaves mp3 equal to mp3playing and PlayMyAudio resumes instead of restarting.
		Songs = str.split(",");
		Total = Songs.length;
		index = 0;
		toPlay(index);
	}
	
	public void PlayMyAudio(final Context context){
		// mp3playing is null after StopMyAudio, so the next call always builds a new player.
		if (mp3.equals(mp3playing)) {
			if (playing) {
				mp.pause();
				paused = true;
				playing = false;
			}else {
				mp.start();
				paused = false;
				mp3playing = mp3;
				playing = true;
			}
		}else {
			if (mp != null) {
				mp.stop();
				mp.release();
				mp = null;
			}
			mp = new MediaPlayer();
			try {
				AssetFileDescriptor descriptor = context.getAssets().openFd(mp3);
				mp.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
				// The descriptor can be closed once setDataSource has taken the offset and length.
				descriptor.close();
				mp.prepare();
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.stop();
						index++;
						// With three songs, finishing the third raises index to 3, which is not
						// below Total, so playback stops and state resets.
						if (index < Total) {
							toPlay(index);
							playing = false;
							paused = false;
							PlayMyAudio(context);
						}else {
							StopMyAudio();
						}
					}
				});
				mp.start();
				playing = true;
				mp3playing = mp3;
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
	}
	 
	public void StopMyAudio(){
		if (mp != null) {
			mp.stop();
			mp.release();
		}
		mp = null;
		paused = false;
		playing = false;
		mp3 = "";
		mp3playing = null;
	}
	
	public void PauseMyAudio(){
		if (mp != null) mp.pause();
		paused = true;
		playing = false;
	}
}

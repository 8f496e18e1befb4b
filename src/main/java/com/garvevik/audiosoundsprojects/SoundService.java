/*
 * Bound service that owns one MediaPlayer: playSound resumes the current player, or releases it
 * and creates one for raw resource d(index+1), looping unless shuffle is on. Shuffle lives in the
 * shared preferences and looping is set only at creation, so a change reaches later players; with
 * shuffle on, onCompletion starts another index and broadcasts it so the activity can redraw.
 */
package com.garvevik.audiosoundsprojects;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.Random;

// Plays the raw sound named like the wallpaper; with shuffle on, an ended sound moves on at random.
public class SoundService extends Service implements MediaPlayer.OnCompletionListener {
	private static String TAG = "ZDNPLX_MEDIA";
	public static final String WALLPAPER_UPDATE_EVENT = "com.garvevik.audiosoundsprojects.WALLPAPER_UPDATE_EVENT";

	private final IBinder binder = new SoundBinder();
	private final Random random = new Random();
	private SharedPreferences prefs;
	private MediaPlayer player;
	/**
	 * Starts from the index saved under soundIndexKey, default 0; this class never saves it.
	 */
	private int currentIndex;

	public class SoundBinder extends Binder {
		public SoundService getService() {
			return SoundService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		prefs = getSharedPreferences(PrefKeys.prefsName, MODE_PRIVATE);
		currentIndex = prefs.getInt(PrefKeys.soundIndexKey, 0);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	// A paused player of the same index resumes.
	public void playSound(int index) {
		Log.d(TAG, "playSound " + index);
		// The same index with a player still held, paused or playing, just starts it again.
		if (player != null && index == currentIndex) {
			player.start();
			return;
		}
		stopSound();
		currentIndex = index;
		player = MediaPlayer.create(this, getResources().getIdentifier("d" + (index+1), "raw", getPackageName()));
		player.setLooping(!isShuffleOn());
		player.setOnCompletionListener(this);
		player.start();
	}

	public void pauseSound() {
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}

	public void pauseOnNoise() {
		pauseSound();
	}

	public void stopSound() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	public boolean isPlaying() {
		return player != null && player.isPlaying();
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public boolean isShuffleOn() {
		return prefs.getBoolean(PrefKeys.shuffleKey, true);
	}

	public void setShuffle(boolean shuffle) {
		prefs.edit().putBoolean(PrefKeys.shuffleKey, shuffle).apply();
	}

	// Only a sound that does not loop ends: shuffle is on.
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		int count = getResources().getStringArray(R.array.art_list).length;
		// With 5 sounds and currentIndex 2, nextInt(4) adds 1 to 4, giving 3, 4, 0 or 1, never 2;
		// a single sound repeats itself.
		int next = count > 1 ? (currentIndex + 1 + random.nextInt(count - 1)) % count : currentIndex;
		// Releasing first makes playSound build a new player even when next equals currentIndex.
		stopSound();
		playSound(next);
		sendBroadcast(new Intent(WALLPAPER_UPDATE_EVENT).setPackage(getPackageName()).putExtra(PrefKeys.wallpaperIndexKey, next));
	}
}

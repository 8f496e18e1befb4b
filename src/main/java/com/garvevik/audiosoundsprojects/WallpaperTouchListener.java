/*
 * Feeds the wallpaper's touches to a GestureDetector whose onFling turns a mostly horizontal fling
 * into MainActivity's nextSound or previousSound.
 */
package com.garvevik.audiosoundsprojects;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

// A horizontal swipe goes to the next (leftwards) or previous sound; a tap stays a click.
public class WallpaperTouchListener implements View.OnTouchListener {
	private final GestureDetector gestureDetector;

	public WallpaperTouchListener(MainActivity activity) {
		gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
				// Flings at least as vertical as horizontal are left unhandled.
				if (Math.abs(velocityX) <= Math.abs(velocityY)) {
					return false;
				}
				// A leftward fling has negative velocityX.
				if (velocityX < 0) {
					activity.nextSound(null);
				} else {
					activity.previousSound(null);
				}
				return true;
			}
		});
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}
}

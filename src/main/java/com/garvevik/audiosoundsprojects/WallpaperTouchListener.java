package com.garvevik.audiosoundsprojects;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal swipe on the wallpaper goes to the next (leftwards) or previous (rightwards) sound.
 * Other touches are left to the view, so a tap stays a click.
 */
public class WallpaperTouchListener implements View.OnTouchListener {
	private static String TAG = "ZDNPLX_TOUCH";

	private final GestureDetector gestureDetector;

	public WallpaperTouchListener(final MainActivity activity) {
		gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
				float dx = end.getX() - start.getX();
				if (Math.abs(dx) <= Math.abs(end.getY() - start.getY())) {
					return false;
				}
				Log.d(TAG, "swipe dx=" + dx);
				if (dx < 0) {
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

package com.garvevik.audiosoundsprojects;

/**
 * Names of the one preferences file that the app, the activity and the service share, and of its keys.
 */
public class PrefKeys {
	public static final String prefsName = "audiosounds";
	public static final String wallpaperIndexKey = "wallpaperIndex";
	public static final String lastDownloadKey = "lastDownload";
	public static final String soundIndexKey = "soundIndex";
	public static final String shuffleKey = "shuffle";
	public static final String launchCountKey = "launchCount";
}

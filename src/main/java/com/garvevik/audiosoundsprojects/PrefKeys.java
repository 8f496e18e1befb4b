package com.garvevik.audiosoundsprojects;

// The one preferences file of the app, activity and service, and its keys.
public class PrefKeys {
	public static final String prefsName = "audiosounds";
	public static final String wallpaperIndexKey = "wallpaperIndex";
	public static final String lastDownloadKey = "lastDownload";
	public static final String soundIndexKey = "soundIndex";
	public static final String shuffleKey = "shuffle";
	public static final String launchCountKey = "launchCount";
}

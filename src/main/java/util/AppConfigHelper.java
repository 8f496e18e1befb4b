package util;

import com.garvevik.audiosoundsprojects.PrefKeys;

import android.content.Context;
import android.content.SharedPreferences;

// Made once per start by MyApplication: counts the launches.
public class AppConfigHelper {
	public AppConfigHelper(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PrefKeys.prefsName, Context.MODE_PRIVATE);
		prefs.edit().putInt(PrefKeys.launchCountKey, prefs.getInt(PrefKeys.launchCountKey, 0) + 1).apply();
	}
}

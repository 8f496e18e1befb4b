package similarapps;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// The similar apps list: a JSON array of objects, each with a "package" and a "title".
public class SimilarAppsParser {
	private static String TAG = "ZDNPLX_SIMILAR";

	// An unreadable file gives no apps.
	public List<JSONObject> readFile(File file) {
		List<JSONObject> apps = new ArrayList<>();
		try {
			JSONArray array = new JSONArray(new String(Files.readAllBytes(file.toPath())));
			for (int i = 0; i < array.length(); i++) {
				apps.add(array.getJSONObject(i));
			}
		} catch (Exception e) {
			Log.d(TAG, "readFile " + e);
		}
		return apps;
	}

	// Drops the entries that can't be shown: no package or no title.
	public List<JSONObject> filter(List<JSONObject> apps) {
		List<JSONObject> shown = new ArrayList<>(apps);
		shown.removeIf(app -> app.optString("package").isEmpty() || app.optString("title").isEmpty());
		return shown;
	}

	// Picks up to count apps at random without repeats, as package -> title in the order picked.
	public Map<String, String> selectApps(List<JSONObject> apps, int count) {
		List<JSONObject> shuffled = new ArrayList<>(apps);
		Collections.shuffle(shuffled);
		Map<String, String> selected = new LinkedHashMap<>();
		for (JSONObject app : shuffled) {
			if (selected.size() < count) {
				selected.put(app.optString("package"), app.optString("title"));
			}
		}
		return selected;
	}
}

package com.garvevik.audiosoundsprojects;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;

// The start (mvn -q test -Dtest=StartApp): prints what the screen shows, saves it to target/screen.png.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	// The host's part: the real SoundService to bind and MediaPlayer's media info.
	static ActivityController<MainActivity> launch() {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Application app = RuntimeEnvironment.getApplication();
		SoundService service = Robolectric.setupService(SoundService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SoundService.class), service.onBind(null));
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	@Test
	public void start() throws Exception {
		MainActivity activity = launch().get();
		String[] sounds = activity.getResources().getStringArray(R.array.art_list);
		System.out.println("Title: " + activity.getTitle());
		System.out.println("Sounds: " + String.join(", ", sounds));
		System.out.println("Shuffle: " + (activity.soundService.isShuffleOn() ? "on" : "off"));
		Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
		for (int i = 0; i < drawer.size(); i++) {
			System.out.println("Drawer: " + drawer.getItem(i).getTitle());
		}
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertEquals(sounds[activity.prefs.getInt(PrefKeys.soundIndexKey, 0)], activity.getTitle().toString());
	}
}

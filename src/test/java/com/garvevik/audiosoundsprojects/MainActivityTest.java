/*
 * Robolectric tests of MainActivity against the stubbed ad and billing libraries. Each test calls
 * start(), which binds the activity to a SoundService made by Robolectric, makes every sound last
 * 1000 ms, builds a resumed activity and runs the pending main-thread work. Helpers read the title
 * and background drawables, click views, pick options or drawer items and return the activity they
 * started, and write a similar-apps list with its download date. Time passes only through idle,
 * which moves the paused main looper forward and so drives countdowns, sound completions and
 * broadcasts. The preferences persist across start() calls within a test, so a later start sees
 * what an earlier activity saved.
 */
package com.garvevik.audiosoundsprojects;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.DownloadManager;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.revenuecat.purchases.Purchases;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

// startApp is the start (see README).
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences(PrefKeys.prefsName, Context.MODE_PRIVATE);
	private final String[] sounds = app.getResources().getStringArray(R.array.art_list);
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	// The host's part: the SoundService to bind, MediaPlayer's media info.
	private void start() {
		// Each sound lasts 1000 ms with no preparation delay, so a non-looping sound completes
		// after idle(1000).
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		SoundService service = Robolectric.setupService(SoundService.class);
		// A bindService for SoundService now gets this service's binder, so the activity talks to
		// this same instance.
		shadowOf((Application) app).setComponentNameAndServiceForBindService(new ComponentName(app, SoundService.class), service.onBind(null));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		idle(0);
	}

	private void idle(long millis) {
		// Moves the clock forward by millis and runs everything that falls due, including
		// CountDownTimer ticks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private String title() {
		return activity.getTitle().toString();
	}

	private boolean playing() {
		return activity.soundService.isPlaying();
	}

	private int background(int id) {
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		idle(0);
	}

	// An options or drawer item, and the activity it starts.
	private Intent choose(int id) {
		if (!shadowOf(activity).clickMenuItem(id)) {
			drawer().performIdentifierAction(id, 0);
		}
		idle(0);
		return shadowOf(activity).getNextStartedActivity();
	}

	private Menu drawer() {
		return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
	}

	private void similarApps(String json, int daysOld, boolean downloaded) throws Exception {
		Files.write(new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "similarapps.json").toPath(), json.getBytes());
		prefs.edit().putLong(PrefKeys.lastDownloadKey, System.currentTimeMillis() - Duration.ofDays(daysOld).toMillis()).apply();
		if (downloaded) {
			activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
			idle(0);
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void startApp() throws Exception {
		start();
		System.out.println("Title: " + title() + "\nSounds: " + String.join(", ", sounds) + "\nShuffle: " + (activity.soundService.isShuffleOn() ? "on" : "off"));
		for (int i = 0; i < drawer().size(); i++) {
			System.out.println("Drawer: " + drawer().getItem(i).getTitle());
		}
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/screen.png"));
		assertEquals(sounds[prefs.getInt(PrefKeys.soundIndexKey, 0)], title());
		assertEquals(R.drawable.d1, background(R.id.wallpaper_layout));
		assertEquals(R.drawable.shuffle_on_state, background(R.id.shuffle_button));
		assertEquals(1, prefs.getInt(PrefKeys.launchCountKey, 0));
		((SeekBar) activity.findViewById(R.id.volume_bar)).setProgress(3);
		assertEquals(3, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void playPausesAndResumesByButtonFocusAndNoise() {
		start();
		// The button toggles: the first click plays and shows ic_media_play, the second pauses.
		click(R.id.play_button);
		assertEquals(R.drawable.ic_media_play, background(R.id.play_button));
		click(R.id.play_button);
		assertFalse(playing());
		// A focus gain resumes only what a loss paused.
		activity.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		activity.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertFalse(playing());
		click(R.id.play_button);
		activity.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertFalse(playing());
		activity.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertTrue(playing());
		// Once idle delivers the noisy-audio broadcast, the sound pauses and the button shows
		// ic_media_pause.
		app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		idle(0);
		assertFalse(playing());
		assertEquals(R.drawable.ic_media_pause, background(R.id.play_button));
	}

	@Test
	public void previousNextSwipeAndListWrapAndGoOnPlaying() {
		start();
		// Previous from index 0 wraps to the last sound, and next from the last back to 0.
		activity.previousSound(null);
		assertEquals(sounds[sounds.length - 1], title());
		click(R.id.play_button);
		activity.nextSound(null);
		assertEquals(sounds[0], title());
		for (int i = 0; i < 3; i++) {
			// Three events at 0, 20 and 40 ms: ACTION_DOWN at x 300, ACTION_MOVE at 200, ACTION_UP
			// at 100, y fixed at 200; that leftward fling calls nextSound, moving index 0 to 1.
			activity.findViewById(R.id.wallpaper_layout).dispatchTouchEvent(MotionEvent.obtain(0, 20 * i, i == 0 ? 0 : i == 1 ? 2 : 1, 300 - 100 * i, 200, 0));
		}
		assertEquals(1, activity.soundService.getCurrentIndex());
		activity.openButton(null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
		assertEquals(sounds[3], title());
		assertEquals(3, activity.soundService.getCurrentIndex());
		assertTrue(playing());
	}

	@Test
	public void interstitialsOnFirstAndEveryFifthOpeningButNeverForPremium() {
		start();
		// The stubbed ad logs one line under "Ads" per interstitial shown, so the counts
		// 1,1,1,1,2,2 mean ads on the first and fifth call of nextSound.
		for (int shown : new int[] {1, 1, 1, 1, 2, 2}) {
			activity.nextSound(null);
			assertEquals(shown, ShadowLog.getLogsForTag("Ads").size());
		}
		// The grant is read in the next onCreate, so a fresh start is needed; the log count goes
		// on from the earlier activity and stays 2.
		Purchases.getSharedInstance().grantEntitlement(BaseActivity.PREMIUM_ENTITLEMENT);
		start();
		activity.nextSound(null);
		assertEquals(2, ShadowLog.getLogsForTag("Ads").size());
		Menu options = new RoboMenu(activity);
		activity.onCreateOptionsMenu(options);
		assertFalse(options.findItem(R.id.favorites_button).isVisible());
		assertFalse(drawer().findItem(R.id.nav_item_menu).isVisible());
	}

	@Test
	public void purchaseAnsweredUnpaidLeavesUserUnpaid() {
		start();
		// The options item and the drawer item both end in the billing error toast, whose stubbed
		// message contains "unpaid".
		for (int item : new int[] {R.id.favorites_button, R.id.nav_item_menu}) {
			ShadowToast.reset();
			choose(item);
			assertTrue(ShadowToast.getTextOfLatestToast().contains("unpaid"));
		}
	}

	@Test
	public void shuffleMovesOnWhenASoundEndsAndLoopsWhenOff() {
		start();
		click(R.id.play_button);
		// With shuffle on by default, the first sound ends after 1 s and another index starts;
		// started from 0, it cannot be 0 again.
		idle(1000);
		int next = activity.soundService.getCurrentIndex();
		assertNotEquals(0, next);
		assertEquals(sounds[next], title());
		click(R.id.shuffle_button);
		assertFalse(prefs.getBoolean(PrefKeys.shuffleKey, true));
		idle(2500);
		assertEquals(next, activity.soundService.getCurrentIndex());
		assertTrue(playing());
		// Only checks that shuffleButton runs on an activity that was created but whose service
		// connection was never delivered.
		Robolectric.buildActivity(MainActivity.class).create().get().shuffleButton(null);
	}

	@Test
	public void sleepTimerFromTheWallpaperMenuCountsDownAndStopsOrIsCancelled() {
		start();
		// A sound long enough to play through the countdown.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(300_000, 0));
		click(R.id.play_button);
		click(R.id.wallpaper_layout);
		android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(5, menu.getListView().getCount());
		menu.getListView().performItemClick(null, 0, R.id.set_timer);
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateTime(0, 1);
		dialog.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
		idle(30_500);
		// The last tick, about 30 s in, leaves about 30 000 ms, shown rounded up as 0:00:30.
		assertEquals("0:00:30", title());
		// showDialog reuses the same dialog, so dialog still points at the one on screen.
		choose(R.id.set_timer);
		// The negative button ends the countdown: a minute later the title is the sound's again
		// and it still plays.
		dialog.getButton(TimePickerDialog.BUTTON_NEGATIVE).performClick();
		idle(60_000);
		assertEquals(sounds[0], title());
		assertTrue(playing());
		choose(R.id.set_timer);
		// OK with the time still at 0:01 starts a new minute, after which the sound stops and the
		// title returns.
		dialog.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
		idle(60_000);
		assertFalse(playing());
		assertEquals(sounds[0], title());
	}

	@Test
	public void soundBecomesRingtoneOrAsksForThePermissionAndIsShared() {
		start();
		assertNull(choose(R.id.phone_sound_button));
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
		// Denying WRITE_SETTINGS makes canWrite false, so the alarm item opens the settings screen
		// instead.
		shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
		assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, choose(R.id.alarm_sound_button).getAction());
		assertNull(choose(R.id.share_sound_button));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The chooser wraps the ACTION_SEND intent, whose stream comes from the app's FileProvider
		// authority.
		Intent send = choose(R.id.share_sound_button).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(app.getPackageName() + ".fileprovider", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
	}

	@Test
	public void missingOrStaleListIsDownloadedAndAFreshOneIsNot() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		start();
		ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(Uri.parse(app.getString(R.string.similarapps_json_url)), shadowOf(downloads.getRequest(0)).getUri());
		// A list 4 days old is downloaded again and one 3 days old is not, so two requests in all.
		for (int daysOld : new int[] {4, 3}) {
			similarApps("[]", daysOld, false);
			start();
		}
		assertEquals(2, downloads.getRequestCount());
	}

	@Test
	public void downloadedListFillsDrawerOnlyWithFourAppsThatOpenStorePages() throws Exception {
		prefs.edit().putInt(PrefKeys.launchCountKey, 3).apply();
		start();
		// Neither list gives four apps: not json reads as none, and the other keeps only a, d and
		// e after dropping entries missing a package or title and the repeated a; so slot 1 keeps
		// its default title and opens nothing.
		for (String json : new String[] {"not json", "[{package:'a',title:'A'},{package:'a',title:'A'},{package:'b'},{title:'C'},{package:'d',title:'D'},{package:'e',title:'E'}]"}) {
			similarApps(json, 0, true);
			assertEquals("Similar app 1", drawer().findItem(R.id.nav_item_similarapp1).getTitle());
			assertNull(choose(R.id.nav_item_similarapp1));
		}
		similarApps(new String(Files.readAllBytes(Paths.get("stubs/similarapps.json"))), 0, true);
		assertEquals(app.getString(R.string.main_menu_label_removeads), drawer().findItem(R.id.nav_item_menu).getTitle());
		String store = app.getString(R.string.config_store_url);
		// Each slot opens the store page of one package whose title matches the slot's; inside the
		// loop app is that package name, shadowing the Context field used again below.
		for (int slot : new int[] {R.id.nav_item_similarapp1, R.id.nav_item_similarapp2, R.id.nav_item_similarapp3, R.id.nav_item_similarapp4}) {
			String app = choose(slot).getDataString().substring(store.length());
			assertEquals(activity.similarApps.get(app), drawer().findItem(slot).getTitle());
		}
		assertTrue(drawer().findItem(R.id.nav_item_rate).isVisible());
		assertEquals(store + app.getPackageName(), choose(R.id.nav_item_rate).getDataString());
	}

	@Test
	public void leavingKeepsTheIndexAndReturningTakesTheServiceIndex() {
		start();
		SoundService service = activity.soundService;
		service.playSound(4);
		controller.pause().resume();
		assertEquals(sounds[4], title());
		assertEquals(R.drawable.d5, background(R.id.wallpaper_layout));
		controller.destroy();
		assertFalse(service.isPlaying());
		// The next start keeps the sound and shuffle off.
		activity.soundService.setShuffle(false);
		start();
		assertEquals(sounds[4], title());
		assertEquals(R.drawable.shuffle_off_state, background(R.id.shuffle_button));
	}
}

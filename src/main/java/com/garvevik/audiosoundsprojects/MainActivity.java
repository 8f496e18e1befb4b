package com.garvevik.audiosoundsprojects;

import similarapps.SimilarAppsParser;
import ui.TimerPickerDialog;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

/**
 * Main player screen: shows the current sound's wallpaper and title, drives the bound sound
 * service, and pauses or resumes playback on audio focus changes and on audio becoming noisy.
 */
public class MainActivity extends BaseActivity implements AudioManager.OnAudioFocusChangeListener {
	private static String TAG = "ZDNPLX_MAIN";

	private int interstitialCounter = 0;

	private ImageButton playButton;
	private ImageButton shuffleButton;
	private ConstraintLayout wallpaperLayout;

	private String currentTitle = "";

	private AudioManager audioManager;
	private DownloadManager downloadManager = null;

	private BroadcastReceiver noisyReceiver;
	private boolean pausedByFocusLoss = false;

	/**
	 * Applies a wallpaper index broadcast to the title and background. Indexes outside art_list
	 * are ignored.
	 */
	private BroadcastReceiver wallpaperReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.garvevik.audiosoundsprojects.WALLPAPER_UPDATE_EVENT")) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					Log.d("ZDNPLX_MEDIA", "wallpaperReceiver");
					soundIndex = bundle.getInt(PrefKeys.wallpaperIndexKey);
					if (soundIndex >= 0 && soundIndex < getResources().getStringArray(R.array.art_list).length) {
						// Wallpaper drawables are numbered from 1, so index 0 maps to d1.
						wallpaperLayout.setBackgroundResource(getResources().getIdentifier("d" + (soundIndex+1), "drawable", getPackageName()));
						setTitle(getResources().getStringArray(R.array.art_list)[soundIndex]);
						// Throughout this class the button shows ic_media_play while the service
						// is playing and ic_media_pause while it is not.
						if (isBound) {
							if (soundService.isPlaying()) {
								Log.d("ZDNPLX_MEDIA", "wallpaperReceiver media_pause");
								playButton.setBackgroundResource(R.drawable.ic_media_play);
							} else {
								Log.d("ZDNPLX_MEDIA", "wallpaperReceiver media_play");
								playButton.setBackgroundResource(R.drawable.ic_media_pause);
							}
						}
					}
				}
			}
		}
	};

	private SeekBar.OnSeekBarChangeListener volumeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Progress is used directly as the stream volume step, because onCreate sets the bar's
			// max to the stream's max volume. Flags 0 shows no system volume UI.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
		}
   };

	private View.OnClickListener contextMenuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MainActivity.this.openContextMenu(v);
		}
	};

	private DialogInterface.OnClickListener timerCancelListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The title is restored only when a timer exists to cancel.
			if (countDownTimer!=null) {
				countDownTimer.cancel();
				setTitle(getResources().getStringArray(R.array.art_list)[soundIndex]);
			}
		}
	};

	/**
	 * The completion time is stored before checking that the file exists. isJsonFileNew then
	 * treats the list as fresh even if this download produced nothing.
	 */
	BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "Download Manager onComplete, time = " + Calendar.getInstance().getTimeInMillis());
			File downloadsDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
			if (downloadsDir != null) {
				prefs.edit().putLong(PrefKeys.lastDownloadKey, Calendar.getInstance().getTimeInMillis()).apply();
				File destinationFile = new File(downloadsDir.getAbsolutePath(), "similarapps.json");
				if (destinationFile.exists()) {
					setupNavigationView(destinationFile);
				}
			}
		}
	};

	/**
	 * Any old copy is deleted first, so the new download is written under the name that
	 * checkSimilarAppsFile and the completion receiver read. Roaming downloads are not allowed.
	 */
	private void downloadJsonFile(String url) {
		Log.d(TAG, "downloadJSONFile");
		Uri uri = Uri.parse(url);
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Environment.getExternalStorageDirectory().mkdirs();
			File destinationDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
			if (destinationDir != null) {
				File destinationFile = new File(destinationDir.getAbsolutePath(), "similarapps.json");
				if (destinationFile.exists()) {
					destinationFile.delete();
				}
				DownloadManager.Request request = new DownloadManager.Request(uri)
						.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
						.setAllowedOverRoaming(false)
						.setDestinationInExternalFilesDir(getApplicationContext(), Environment.DIRECTORY_DOWNLOADS, "similarapps.json");
				// downloadManager is assigned in onCreate before checkSimilarAppsFile runs.
				downloadManager.enqueue(request);
			}
		}
	}

	/**
	 * Age is counted in whole days, truncated. For example, 2.9 days gives 2, so with a maximum of
	 * 3 the file is fresh, and 4 days makes it stale. With no stored time the default is now,
	 * giving 0 days.
	 */
	private boolean isJsonFileNew() {
		long today = Calendar.getInstance().getTimeInMillis();
		Log.d(TAG, "jsonFileIsNew today= " + today);
		long lastDownloaded  = prefs.getLong(PrefKeys.lastDownloadKey, today);
		long diff = (today - lastDownloaded) / 1000 / 60 / 60 / 24;
		Log.d(TAG, "jsonFileIsNew days= " + diff);
		return diff <= getResources().getInteger(R.integer.similarapps_max_days);
	}

	/**
	 * Switching sounds restarts playback on the new index only if something was playing. Otherwise
	 * playback stops, so the next play starts the new index.
	 */
	private void openSound() {
		Log.d(TAG, "openSound");
		currentTitle = getResources().getStringArray(R.array.art_list)[soundIndex];
		setTitle(currentTitle);

		wallpaperLayout.setBackgroundResource(getResources().getIdentifier("d" + (soundIndex+1), "drawable", getPackageName()));

		if (isBound) {
			if (soundService.isPlaying()){
				soundService.stopSound();
				soundService.playSound(soundIndex);
			} else {
				soundService.stopSound();
			}
		}

		interstitialCounter++;
		// An interstitial shows on the first opening and then on every Nth opening. With N = 5
		// that is openings 1, 5, 10, 15 and so on. N must not be zero.
		if (interstitialCounter == 1 || interstitialCounter % getResources().getInteger(R.integer.ads_display_after_quantity_of_sound_openings) == 0) {
			Log.d("ZDNPLX_ADS", "displayInterstitial counter = " + interstitialCounter);
			displayInterstitial();
		}
	}

	/**
	 * If the file is missing or stale, a download starts and the menu is filled later by
	 * downloadCompleteReceiver. Otherwise the menu is filled now from the stored file.
	 */
	private void checkSimilarAppsFile() {
		File downloadsDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		if (downloadsDir != null) {
			File jsonFile = new File(downloadsDir.getAbsolutePath(), "similarapps.json");
			Log.d(TAG, "jsonFile = " + jsonFile.getAbsolutePath());
			if (!jsonFile.exists() || !isJsonFileNew()) {
				downloadJsonFile(getString(R.string.similarapps_json_url));
			} else {
				setupNavigationView(jsonFile);
			}
		}
	}

	private void setupNavigationView(File jsonFile) {
		Log.d(TAG, "setupNavigationView");
		NavigationView navigationView = findViewById(R.id.nav_view);
		Menu menu = navigationView.getMenu();
		if (launchCount > 2) {
			menu.findItem(R.id.nav_item_menu).setTitle(getString(R.string.main_menu_label_removeads));
		}
		// nextInt(4) + 1 gives 1 to 4, choosing one of ic_similar1 to ic_similar4. That one icon
		// is shared by all four entries.
		int iconNum = new Random().nextInt(4) + 1;
		int iconId = getResources().getIdentifier("ic_similar" + iconNum, "drawable", getPackageName());
		SimilarAppsParser similarAppsParser = new SimilarAppsParser();
		similarApps = similarAppsParser.selectApps(similarAppsParser.filter(similarAppsParser.readFile(jsonFile)), 4);
		// Slot order follows the map's key iteration order.
		List<String> keys = new ArrayList<>(similarApps.keySet());
		// With fewer than four apps, all four items keep their layout titles and icons.
		if (similarApps.size() >= 4) {
			menu.findItem(R.id.nav_item_similarapp1).setTitle(similarApps.get(keys.get(0)));
			menu.findItem(R.id.nav_item_similarapp1).setIcon(iconId);
			menu.findItem(R.id.nav_item_similarapp2).setTitle(similarApps.get(keys.get(1)));
			menu.findItem(R.id.nav_item_similarapp2).setIcon(iconId);
			menu.findItem(R.id.nav_item_similarapp3).setTitle(similarApps.get(keys.get(2)));
			menu.findItem(R.id.nav_item_similarapp3).setIcon(iconId);
			menu.findItem(R.id.nav_item_similarapp4).setTitle(similarApps.get(keys.get(3)));
			menu.findItem(R.id.nav_item_similarapp4).setIcon(iconId);
		}
	}

	@Override
	public void initContentView() {
		isMainLayout = true;
		setContentView(R.layout.activity_main);
	}

	@Override
	protected void updateNavigationMenu() {
		super.updateNavigationMenu();
		NavigationView navigationView = findViewById(R.id.nav_view);
		// The rate item is shown only when a store URL is configured and the flavor is the primary
		// one.
		navigationView.getMenu().findItem(R.id.nav_item_rate).setVisible(!util.TextHelper.isEmpty(getString(R.string.config_store_url)));
		if (!getString(R.string.config_flavor).equals(util.Flavors.PRIMARY)) {
			navigationView.getMenu().findItem(R.id.nav_item_rate).setVisible(false);
		}
	}

	public void nextSound(View view) {
		soundIndex++;
		// After the last sound, this wraps to index 0.
		if (soundIndex >= getResources().getStringArray(R.array.art_list).length) {
			soundIndex = 0;
		}
		openSound();
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		// Every focus loss value, whether permanent, transient or duck, is negative, and gains are
		// positive. pausedByFocusLoss makes a gain resume only playback that a loss paused.
		// performClick goes through playButton so the icon stays in step.
		if (focusChange <= 0) {
			//LOSS -> PAUSE
			if (soundService != null && soundService.isPlaying() && !pausedByFocusLoss) {
				Log.d(TAG, "onAudioFocusChange LOSS -> PAUSE");
				pausedByFocusLoss = true;
				playButton.performClick();
			}
		} else {
			//GAIN -> PLAY
			if (soundService != null && !soundService.isPlaying() && pausedByFocusLoss) {
				Log.d(TAG, "onAudioFocusChange GAIN -> PLAY");
				pausedByFocusLoss = false;
				playButton.performClick();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setupDrawer();
		// This is read back from the value saved in onDestroy.
		soundIndex = prefs.getInt(PrefKeys.soundIndexKey, 0);

		playButton = findViewById(R.id.play_button);
		shuffleButton = findViewById(R.id.shuffle_button);

		wallpaperLayout = findViewById(R.id.wallpaper_layout);
		wallpaperLayout.setBackgroundResource(getResources().getIdentifier("d" + (soundIndex+1), "drawable", getPackageName()));
		wallpaperLayout.setOnTouchListener(new WallpaperTouchListener(this));
		wallpaperLayout.setOnClickListener(contextMenuClickListener);
		registerForContextMenu(wallpaperLayout);

		audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
		// Focus is requested once here and abandoned in onDestroy.
		audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

		SeekBar volumeControl = findViewById(R.id.volume_bar);
		volumeControl.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		volumeControl.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		volumeControl.setOnSeekBarChangeListener(volumeListener);

		IntentFilter intentFilter = new IntentFilter("com.garvevik.audiosoundsprojects.WALLPAPER_UPDATE_EVENT");
		intentFilter.setPriority(5);

		IntentFilter becomeNoisyfilter = new IntentFilter();
		becomeNoisyfilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		// The phone state action is delivered to the receiver, but AudioNoisyReceiver acts only on
		// becoming noisy.
		becomeNoisyfilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		noisyReceiver = new AudioNoisyReceiver();

		downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

		// From API 33 the overload taking an export flag is used.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(wallpaperReceiver, intentFilter, Context.RECEIVER_EXPORTED);
			registerReceiver(noisyReceiver, becomeNoisyfilter, Context.RECEIVER_EXPORTED);
			registerReceiver(downloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED);
		} else {
			registerReceiver(wallpaperReceiver, intentFilter);
			registerReceiver(noisyReceiver, becomeNoisyfilter);
			registerReceiver(downloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		}

		if (isBound) {
			if (soundService.isPlaying()) {
				playButton.setBackgroundResource(R.drawable.ic_media_play);
			}
		}

		// Shuffle defaults to on when nothing is stored.
		if (prefs.getBoolean(PrefKeys.shuffleKey, true)) {
			shuffleButton.setBackgroundResource(R.drawable.shuffle_on_state);
		} else {
			shuffleButton.setBackgroundResource(R.drawable.shuffle_off_state);
		}

		// This runs last, after downloadManager is set and the completion receiver is registered.
		checkSimilarAppsFile();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch(id) {
			// Id 0 builds the timer dialog. The positive button uses the dialog itself as its
			// listener. Any other id gets null.
			case 0:
				timerDialog = new TimerPickerDialog(MainActivity.this, timeSetListener, timerHour, timerMinute, true);
				timerDialog.setTitle(R.string.main_timer_notification);
				timerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.main_timer_buttonOK), timerDialog);
				timerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.main_timer_buttonCancel), timerCancelListener);
				timerDialog.setCanceledOnTouchOutside(true);
				return timerDialog;
			}
			return null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		if (isPremium() || !getString(R.string.config_flavor).equals(util.Flavors.PRIMARY)) {
			MenuItem item = menu.findItem(R.id.favorites_button);
			item.setVisible(false);
		}
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		prefs.edit().putInt(PrefKeys.soundIndexKey, soundIndex).apply();
		if (wallpaperLayout.getBackground() != null) {
			// Detaches the background drawable from the view before the layout is torn down.
			wallpaperLayout.getBackground().setCallback(null);
		}
		wallpaperLayout.removeAllViews();

		Log.d("ZDNPLX_MEDIA", "destroy Service isBound=" + isBound);
		if (isBound) {
			soundService.stopForeground(true);
			soundService.stopSound();
			unbindService(serviceConnection);
			isBound = false;
		}
		audioManager.abandonAudioFocus(this);
		// Each receiver registered in onCreate is unregistered here exactly once.
		unregisterReceiver(wallpaperReceiver);
		unregisterReceiver(noisyReceiver);
		unregisterReceiver(downloadCompleteReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.set_timer) {
			showTimerDialog();
			return true;
		}

		if (id == R.id.alarm_sound_button) {
			setSoundAs(soundIndex, RingtoneManager.TYPE_ALARM, Environment.DIRECTORY_ALARMS);
			return true;
		}

		if (id == R.id.phone_sound_button) {
			setSoundAs(soundIndex, RingtoneManager.TYPE_RINGTONE, Environment.DIRECTORY_RINGTONES);
			return true;
		}

		if (id == R.id.share_sound_button) {
			if (canShareSound()) {
				shareSound();
			}
			return true;
		}

		if (id == R.id.favorites_button) {
			openFavorites();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();

		Log.d("ZDNPLX", "onResume");
		// The service can change the current index while the screen is away, so the index, title
		// and wallpaper are taken from it.
		if (isBound) {
			if (soundService.isPlaying()) {
				playButton.setBackgroundResource(R.drawable.ic_media_play);
			} else {
				playButton.setBackgroundResource(R.drawable.ic_media_pause);
			}
			soundIndex = soundService.getCurrentIndex();
			if (soundIndex >= 0 && soundIndex < getResources().getStringArray(R.array.art_list).length) {
				currentTitle = getResources().getStringArray(R.array.art_list)[soundIndex];
				setTitle(currentTitle);
				wallpaperLayout.setBackgroundResource(getResources().getIdentifier("d" + (soundIndex+1), "drawable", getPackageName()));
			}
		}
	}

	public void openButton(View view) {
		String[] artArray = getResources().getStringArray(R.array.art_list);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The list opens with the current sound preselected.
		builder.setSingleChoiceItems(artArray, soundIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                soundIndex = i;
                openSound();
            }
        });
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	public void playButton(View view) {
		// This does nothing while the service is not bound.
		if (isBound) {
			if (soundService.isPlaying()) {
				stopAudio();
			} else {
				startAudio();
			}
		}
	}

	public void previousSound(View view) {
		soundIndex--;
		// Before the first sound, this wraps to the last one.
		if (soundIndex < 0) {
			soundIndex = getResources().getStringArray(R.array.art_list).length - 1;
		}
		openSound();
	}

	public void shuffleButton(View view) {
		if (!isBound) {
			return;
		}
		if (soundService.isShuffleOn()) {
			soundService.setShuffle(false);
			view.setBackgroundResource(R.drawable.shuffle_off_state);
			Toast.makeText(this, getResources().getString(R.string.main_shuffle_off), Toast.LENGTH_SHORT).show();
		} else {
			soundService.setShuffle(true);
			view.setBackgroundResource(R.drawable.shuffle_on_state);
			Toast.makeText(this, getResources().getString(R.string.main_shuffle_on), Toast.LENGTH_SHORT).show();
		}
		// While playing, the current sound is restarted after toggling.
		if (isBound && soundService.isPlaying()) {
			soundService.stopSound();
			soundService.playSound(soundIndex);
		}
	}

	protected void startAudio() {
		Log.d("ZDNPLX", "Main startAudio()");
		playButton.setBackgroundResource(R.drawable.ic_media_play);
		soundService.playSound(soundIndex);
	}

	protected void stopAudio() {
		Log.d("ZDNPLX", "Main stopAudio()");
		playButton.setBackgroundResource(R.drawable.ic_media_pause);
		soundService.pauseSound();
	}

	/**
	 * Pauses playback when output becomes noisy. Other actions are ignored.
	 */
	public class AudioNoisyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
				if (soundService != null) {
					playButton.setBackgroundResource(R.drawable.ic_media_pause);
					soundService.pauseOnNoise();
				}
			}
		}
	}
}

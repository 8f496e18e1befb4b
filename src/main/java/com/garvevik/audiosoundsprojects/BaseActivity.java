/*
 * Shared base of the player activity: onCreate opens the app preferences, reads the launch count,
 * asks the billing library for the customer's entitlements, calls the subclass's initContentView
 * and then binds SoundService. Once bound, the service is kept in soundService and showSound
 * broadcasts soundIndex for the screen to redraw. The premium flag set by the entitlement callback
 * hides the favorites drawer item and skips interstitials. The sleep timer stops the bound
 * service's sound, while ringtone setting and sharing copy raw resource d(index+1) for a chosen
 * index or for soundIndex.
 */
package com.garvevik.audiosoundsprojects;

import ui.TimerPickerDialog;

import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.FileUtils;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.navigation.NavigationView;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.EntitlementInfo;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

// Base of the player screen: the bound SoundService, drawer, sleep timer, premium, ads and sharing.
public abstract class BaseActivity extends AppCompatActivity {
	private static String TAG = "ZDNPLX_BASE";
	public static final String PREMIUM_ENTITLEMENT = "premium";

	/**
	 * Index into R.array.art_list of the sound on screen; this class only reads it, and copySound
	 * maps index 0 to raw resource d1.
	 */
	protected int soundIndex;
	protected SoundService soundService;
	protected boolean isBound;
	protected SharedPreferences prefs;
	protected int launchCount;
	/**
	 * Package -> title; the drawer maps its four similar-app slots to the keys in iteration order,
	 * and ignores them while fewer than four entries are held.
	 */
	protected Map<String, String> similarApps;
	protected boolean isMainLayout;
	protected CountDownTimer countDownTimer;
	protected TimerPickerDialog timerDialog;
	protected int timerHour;
	protected int timerMinute;

	/**
	 * Stays false until the customer-info callback finds the premium entitlement active; an error
	 * leaves it as it was.
	 */
	private boolean premium;

	protected ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast holds because SoundService.onBind hands out its SoundBinder, whose
			// getService returns the service object itself.
			soundService = ((SoundService.SoundBinder) service).getService();
			isBound = true;
			showSound();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			isBound = false;
		}
	};

	// OK starts the countdown, cancelling an earlier one; the title shows the time left.
	protected TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			timerHour = hourOfDay;
			timerMinute = minute;
			if (countDownTimer != null) {
				countDownTimer.cancel();
			}
			// Length in ms from the picked time: 1:30 gives 90 * 60000 = 5 400 000 ms, ticking
			// each second; 0:00 gives 0 ms, and CountDownTimer then calls onFinish at once,
			// stopping the sound.
			countDownTimer = new CountDownTimer((hourOfDay * 60L + minute) * 60000L, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					// Seconds are rounded up: 3 724 001 ms gives 3725 s, written 1:02:05, and 30
					// 000 ms gives 0:00:30.
					long seconds = (millisUntilFinished + 999) / 1000;
					setTitle(String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
				}

				@Override
				public void onFinish() {
					Log.d(TAG, "timer finished");
					if (isBound) {
						soundService.stopSound();
					}
					// The ticks left the countdown in the title; showSound puts the sound's title
					// back.
					showSound();
				}
			}.start();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = getSharedPreferences(PrefKeys.prefsName, MODE_PRIVATE);
		launchCount = prefs.getInt(PrefKeys.launchCountKey, 0);
		// The answer comes through the callback; until it arrives isPremium reports false.
		Purchases.getSharedInstance().getCustomerInfo(new ReceiveCustomerInfoCallback() {
			@Override
			public void onReceived(CustomerInfo customerInfo) {
				EntitlementInfo entitlement = customerInfo.getEntitlements().get(PREMIUM_ENTITLEMENT);
				premium = entitlement != null && entitlement.isActive();
			}

			@Override
			public void onError(PurchasesError error) {
				Log.d(TAG, "getCustomerInfo " + error.getMessage());
			}
		});
		// The layout is built before binding, and the connection callback arrives later on the
		// main thread, so showSound runs with the views in place.
		initContentView();
		bindService(new Intent(this, SoundService.class), serviceConnection, BIND_AUTO_CREATE);
	}

	public abstract void initContentView();

	// The wallpaper broadcast brings back the sound's title, wallpaper and play icon.
	protected void showSound() {
		// setPackage keeps the broadcast inside this app; the index travels under
		// wallpaperIndexKey, as in the broadcast SoundService sends after a sound ends.
		sendBroadcast(new Intent(SoundService.WALLPAPER_UPDATE_EVENT).setPackage(getPackageName()).putExtra(PrefKeys.wallpaperIndexKey, soundIndex));
	}

	protected boolean isPremium() {
		return premium;
	}

	protected void setupDrawer() {
		NavigationView navigationView = findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this::onNavigationItemSelected);
		updateNavigationMenu();
	}

	protected void updateNavigationMenu() {
		NavigationView navigationView = findViewById(R.id.nav_view);
		// The flag is read only when this runs, so call it again after premium changes.
		navigationView.getMenu().findItem(R.id.nav_item_menu).setVisible(!isPremium());
	}

	// The similar app items open store pages only once MainActivity has filled all four.
	private boolean onNavigationItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.nav_item_menu) {
			openFavorites();
		} else if (id == R.id.nav_item_rate) {
			openStorePage(getPackageName());
		} else if (similarApps != null && similarApps.size() >= 4) {
			// The slot's place in this list picks the key at the same place: with the
			// LinkedHashMap from SimilarAppsParser.selectApps, nav_item_similarapp3 opens the
			// third app picked.
			int slot = Arrays.asList(R.id.nav_item_similarapp1, R.id.nav_item_similarapp2, R.id.nav_item_similarapp3, R.id.nav_item_similarapp4).indexOf(id);
			openStorePage(new ArrayList<>(similarApps.keySet()).get(slot));
		}
		return true;
	}

	private void openStorePage(String packageName) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.config_store_url) + packageName)));
	}

	// The wallpaper's context menu holds the options menu's items and does what they do.
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return onOptionsItemSelected(item);
	}

	// Favorites are for premium users: this shows the premium offer, or why it can't be had.
	protected void openFavorites() {
		Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsCallback() {
			@Override
			public void onReceived(Offerings offerings) {
				Toast.makeText(BaseActivity.this, offerings.getCurrent().getServerDescription(), Toast.LENGTH_LONG).show();
			}

			@Override
			public void onError(PurchasesError error) {
				Toast.makeText(BaseActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
			}
		});
	}

	protected void displayInterstitial() {
		// Premium users get no ad; otherwise each call loads a new interstitial and shows it once
		// loaded, so how often ads appear is up to the callers.
		if (isPremium()) {
			return;
		}
		InterstitialAd.load(this, getString(R.string.interstitial_ad_unit_id), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
			@Override
			public void onAdLoaded(InterstitialAd interstitialAd) {
				interstitialAd.show(BaseActivity.this);
			}
		});
	}

	protected void showTimerDialog() {
		// Activity.showDialog makes dialog 0 through onCreateDialog on first use and shows that
		// same instance on later calls.
		showDialog(0);
	}

	// Without the permission to write settings, the screen that grants it opens instead.
	protected void setSoundAs(int index, int type, String directory) {
		if (!Settings.System.canWrite(this)) {
			startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName())));
			return;
		}
		String title = getResources().getStringArray(R.array.art_list)[index];
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, title + ".wav");
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/x-wav");
		values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
		// TYPE_ALARM flags the entry as an alarm; any other type flags it as a ringtone.
		values.put(type == RingtoneManager.TYPE_ALARM ? MediaStore.Audio.AudioColumns.IS_ALARM : MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
		Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		try (OutputStream out = getContentResolver().openOutputStream(uri)) {
			copySound(index, out);
			// The default changes only after the copy succeeded; an IOException leaves it as it
			// was and shows the error toast.
			RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
			Toast.makeText(this, getString(R.string.main_sound_set, title), Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			Log.d(TAG, "setSoundAs " + e);
			Toast.makeText(this, R.string.main_sound_error, Toast.LENGTH_SHORT).show();
		}
	}

	protected boolean canShareSound() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	// Offers a copy of the sound, named after its title, from the app's external music folder.
	protected void shareSound() {
		File file = new File(getExternalFilesDir(Environment.DIRECTORY_MUSIC), getResources().getStringArray(R.array.art_list)[soundIndex] + ".wav");
		try (OutputStream out = new FileOutputStream(file)) {
			copySound(soundIndex, out);
		} catch (IOException e) {
			Log.d(TAG, "shareSound " + e);
			Toast.makeText(this, R.string.main_sound_error, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND).setType("audio/*")
				.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file))
				.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(intent, file.getName()));
	}

	private void copySound(int index, OutputStream out) throws IOException {
		// Index 0 maps to raw resource d1; a name with no resource gives id 0, and openRawResource
		// then throws Resources.NotFoundException rather than an IOException.
		try (InputStream in = getResources().openRawResource(getResources().getIdentifier("d" + (index+1), "raw", getPackageName()))) {
			FileUtils.copy(in, out);
		}
	}
}

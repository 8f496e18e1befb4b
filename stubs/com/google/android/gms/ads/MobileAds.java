// Ad SDK stand-in: initializes at once and keeps the option.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
	static boolean option;

	public static void initialize(Context context, OnInitializationCompleteListener listener) {
		// Completes before returning; the SDK calls back later.
		listener.onInitializationComplete(new InitializationStatus() {});
	}

	public static void b(boolean value) {
		option = value;
	}
}

// Ad SDK stand-in.
package com.google.android.gms.ads.interstitial;

public abstract class InterstitialAdLoadCallback {
	/**
	 * The SDK's load callback also reports failed loads.
	 */
	public abstract void onAdLoaded(InterstitialAd ad);
}

package com.garvevik.audiosoundsprojects;

import util.AppConfigHelper;

import android.app.Application;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.revenuecat.purchases.LogLevel;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesConfiguration;

public class MyApplication extends Application {

    private static AppConfigHelper appHelper;

    /**
     * Purchases is configured before ads are initialized, and appHelper is created last.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("ZDNPLX_REV", "Purchases.configure");
        Purchases.setLogLevel(LogLevel.DEBUG);
        Purchases.configure(new PurchasesConfiguration.Builder(this, this.getString(R.string.revenuecat_api_key)).build());
        MobileAds.initialize(this, MyApplication::onAdsInitialized);
        // The value comes from R.bool.mobile_ads_option.
        MobileAds.b(getResources().getBoolean(R.bool.mobile_ads_option));
        appHelper = new AppConfigHelper(this);
    }

    /**
     * The initialization result is not acted on.
     */
    private static void onAdsInitialized(InitializationStatus initializationStatus) {
    }
}

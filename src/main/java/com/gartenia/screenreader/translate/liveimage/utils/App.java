/*
 * Starts the Google Mobile Ads SDK when the application process is created. Once the SDK reports
 * it is ready, it sets up a banner view and an interstitial ad with unit ids taken from string
 * resources, then requests the interstitial.
 */
package com.gartenia.screenreader.translate.liveimage.utils;

import android.app.Application;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.gartenia.screenreader.translate.liveimage.R;

public class App extends Application {
    @Override
    public void onCreate() {
        // Runs first, because Application subclasses must call through before their own setup.
        super.onCreate();
        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                //Banner ADS
                AdView mAdView = new AdView(App.this);
                mAdView.setAdSize(AdSize.BANNER);
                mAdView.setAdUnitId(getString(R.string.banner_id));
                // Interstitial Ads
                InterstitialAd interstitialAd = new InterstitialAd(App.this);
                interstitialAd.setAdUnitId(getString(R.string.interstitial_id));
                AdRequest adRequest = new AdRequest.Builder().build();
                // loadAd only starts an asynchronous request, so the call returns before any ad
                // arrives.
                interstitialAd.loadAd(adRequest);
            }
        });
    }
}

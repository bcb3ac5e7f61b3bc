package com.appxy.tools;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Full-screen (interstitial) ads: one is requested and shown as soon as it has loaded.
 */
public class AdsUtils {

    /** Interstitial ad unit ids, picked by the index the callers pass (the ads SDK's test id). */
    private static final String[] INTERSTITIAL_IDS = {"ca-app-pub-3940256099942544/1033173712"};

    public static void showInterstitial(final Activity activity, int index) {
        final InterstitialAd interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(INTERSTITIAL_IDS[index]);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (!activity.isFinishing() && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}

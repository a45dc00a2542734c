// Stand-in for com.google.android.gms.ads.interstitial.InterstitialAd of the Google Mobile Ads SDK (not served here).
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.internal.FullScreenAdSupport;

/**
 * A full-screen interstitial ad, shown once.
 */
public class InterstitialAd extends FullScreenAdSupport {

    private InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            InterstitialAdLoadCallback loadCallback) {
        // Context and request are ignored here, unlike in the SDK.
        FullScreenAdSupport.load(adUnitId, loadCallback, InterstitialAd::new);
    }

    public void show(Activity activity) {
        play(null);
    }
}

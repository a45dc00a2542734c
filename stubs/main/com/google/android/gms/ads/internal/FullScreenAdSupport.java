// Part of the stand-in for the Google Mobile Ads SDK (not served here): the load and show shared by
// its full-screen ads (interstitial, rewarded, app open), which extend it. Not an API of the real SDK.
package com.google.android.gms.ads.internal;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;

/**
 * Plain ad service: every load with a unit id fills, and every show plays straight through.
 * Callbacks come on the main thread, after the call that asked for them has returned.
 */
public abstract class FullScreenAdSupport {

    private static final String TAG = "Ads";
    private static final String ERROR_DOMAIN = "com.google.android.gms.ads";

    /** Makes the ad a load delivers. */
    public interface AdFactory<AdT> {
        AdT create();
    }

    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;
    private boolean shown;

    public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback) {
        this.fullScreenContentCallback = fullScreenContentCallback;
    }

    /** Kept, though the stand-in ad service never pays. */
    public void setOnPaidEventListener(OnPaidEventListener onPaidEventListener) {
        this.onPaidEventListener = onPaidEventListener;
    }

    /** Shows the ad once; reward hands out a rewarded ad's reward, or is null. */
    protected void play(Runnable reward) {
        show(shown, fullScreenContentCallback, reward);
        shown = true;
    }

    /**
     * Answers the load on the main thread: an ad for a non-empty unit id, else error 1.
     */
    public static <AdT> void load(final String adUnitId, final AdLoadCallback<AdT> callback,
                                  final AdFactory<AdT> factory) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Only an empty unit id fails here, while the SDK can also fail for network errors
                // or no fill.
                if (TextUtils.isEmpty(adUnitId)) {
                    Log.d(TAG, "load: no ad unit id");
                    callback.onAdFailedToLoad(new LoadAdError(1, "Invalid request", ERROR_DOMAIN));
                } else {
                    Log.d(TAG, "load: filled " + adUnitId);
                    callback.onAdLoaded(factory.create());
                }
            }
        });
    }

    /**
     * Plays a show on the main thread: shown, impression, the reward when there is one, then
     * dismissed. An ad that was shown before fails with error 1, as a reused ad does.
     *
     * @param callback the ad's content callback, or null
     * @param reward   hands out the reward of a rewarded ad, or null
     */
    private static void show(final boolean alreadyShown, FullScreenContentCallback callback,
                            final Runnable reward) {
        final FullScreenContentCallback c = callback != null ? callback : new FullScreenContentCallback() {
        };
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (alreadyShown) {
                    c.onAdFailedToShowFullScreenContent(
                            new AdError(1, "The ad has already been shown.", ERROR_DOMAIN));
                    return;
                }
                c.onAdShowedFullScreenContent();
                c.onAdImpression();
                if (reward != null) {
                    reward.run();
                }
                // Dismissed at once here, while the SDK waits for the user to close the ad.
                c.onAdDismissedFullScreenContent();
            }
        });
    }
}

// Stand-in for com.google.android.gms.ads.appopen.AppOpenAd of the Google Mobile Ads SDK (not served here).
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.internal.FullScreenAdSupport;

/**
 * A full-screen ad shown when the app is opened, shown once.
 */
public class AppOpenAd extends FullScreenAdSupport {

    /**
     * Told how an app open ad load ended.
     */
    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd> {
    }

    private AppOpenAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            AppOpenAdLoadCallback loadCallback) {
        // Context and request are ignored here; the SDK sends the request.
        FullScreenAdSupport.load(adUnitId, loadCallback, AppOpenAd::new);
    }

    public void show(Activity activity) {
        play(null);
    }
}

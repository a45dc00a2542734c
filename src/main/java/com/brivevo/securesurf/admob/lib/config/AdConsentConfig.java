package com.brivevo.securesurf.admob.lib.config;

import android.app.Activity;

import com.brivevo.securesurf.MainActivity;
import com.brivevo.securesurf.SkyCloakApp;
import com.brivevo.securesurf.ad.AdManager;
import com.brivevo.securesurf.ad.listener.AdEventListener;
import com.brivevo.securesurf.ad.proxy.AdCallback;
import com.brivevo.securesurf.ad.proxy.AdCommonLibrary;
import com.brivevo.securesurf.common.FirebaseAnalyticsManager;
import com.brivevo.securesurf.plugin.ads.AdMethodChannelPlugin;
import com.brivevo.securesurf.util.KeyValueStore;
import com.google.android.gms.ads.AdValue;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's implementation of the ad common library: gives the providers the activity, the
 * connected server's ad unit and the foreground state, and sends their reports to Firebase
 * analytics.
 */
public class AdConsentConfig implements AdCommonLibrary {
    /** Same key ConnectionTimers writes the connected server's ad unit under (multi-process store). */
    private static final String KEY_CORE_PROCESS_FLUTTER_CONNECTED_AD_UNIT = "key_core_process_flutter_connected_ad_unit";

    @Override
    public WeakReference<Activity> getActivityRef() {
        return MainActivity.getActivity();
    }

    /**
     * Answers at once with the flag's value at the time of the call.
     */
    @Override
    public void checkCanReload(AdCallback callback) {
        // Reload only while the app is in the foreground.
        callback.onResult(AdMethodChannelPlugin.isAppForeground);
    }

    @Override
    public void reportEvent(String name, Map<String, Object> params) {
        FirebaseAnalyticsManager.getInstance().logEvent(name, params);
    }

    @Override
    public void reportPaidEvent(AdValue adValue, String format, String placement) {
        HashMap<String, Object> params = new HashMap<>();
        // Micros of the currency unit: 1,500,000 is 1.5.
        params.put("value_micros", adValue.getValueMicros());
        params.put("currency", adValue.getCurrencyCode());
        params.put("precision", adValue.getPrecisionType());
        params.put("ad_format", format);
        params.put("placement", placement);
        // The event name AdMob uses for paid events.
        FirebaseAnalyticsManager.getInstance().logEvent("paid_ad_impression", params);
    }

    @Override
    public String getAdUnitId() {
        // Returns "" when ConnectionTimers has not written a unit, as the interface allows.
        return KeyValueStore.getInstance(SkyCloakApp.getInstance())
                .getString(false, KEY_CORE_PROCESS_FLUTTER_CONNECTED_AD_UNIT, "");
    }

    @Override
    public void showAd(final AdCallback callback) {
        AdManager adManager = AdManager.getInstance();
        // Answers false at once when nothing is cached for type "2" at "default", so the caller is
        // never left without a result.
        if (!adManager.hasAd("2", "default")) {
            callback.onResult(false);
            return;
        }
        adManager.showAd("2", "default", new AdEventListener() {
            @Override
            public void onAdShown() {
            }

            @Override
            public void onRewarded() {
            }

            // onAdClosed also covers a failure to show, so true does not prove the ad was seen.
            @Override
            public void onAdClosed() {
                callback.onResult(true);
            }

            @Override
            public void onAdCompleted() {
            }

            @Override
            public void onAdFinished() {
            }
        });
    }
}

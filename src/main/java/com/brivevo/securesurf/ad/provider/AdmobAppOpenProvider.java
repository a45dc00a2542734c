/*
 * Loads and shows AdMob app-open ads, caching at most one loaded ad per placement key. load()
 * reports ALREADY_LOADING while a request for the key is in flight and reports success at once
 * when an ad is already cached. Otherwise it starts AppOpenAd.load tagged with a fresh request id,
 * and its callbacks drop the result if dispose() has marked that id cancelled. show() attaches the
 * full-screen and paid callbacks, takes the ad out of the cache and shows it, so a successful load
 * must come first.
 */
package com.brivevo.securesurf.ad.provider;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.brivevo.securesurf.SkyCloakApp;
import com.brivevo.securesurf.ad.AdmobCommonLib;
import com.brivevo.securesurf.ad.constants.ErrorCodes;
import com.brivevo.securesurf.ad.listener.AdEventListener;
import com.brivevo.securesurf.ad.listener.AdLoadListener;
import com.brivevo.securesurf.ad.util.AdConsent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * AdMob开屏广告提供商类（广告类型"4"）
 * 与插播广告提供商相同的缓存、加载标记和取消逻辑，但关闭后不自动重新加载
 */
public class AdmobAppOpenProvider implements AdProvider {
    private static final String TAG = "Google-Admob";

    // 广告位置ID与开屏广告对象的映射关系
    private final Map<String, AppOpenAd> appOpenAds = new HashMap<>();
    // 广告位置ID与加载状态的映射关系
    private final Map<String, Boolean> loadingFlags = new HashMap<>();
    // 请求ID与取消状态的映射关系
    private final Map<String, Boolean> cancelledFlags = new HashMap<>();
    // 当前请求的ID
    private String requestId;

    // There is no app-open unit id, so the default interstitial (primary) unit is used.
    private final String adUnitId = AdConsent.getInterstitialUnitId();

    /**
     * Taken once at construction; show needs it to still hold an activity, while load falls back
     * to the application instance.
     */
    private final WeakReference<Activity> activityRef;

    /**
     * @param params 未使用的参数
     */
    public AdmobAppOpenProvider(Map<String, String> params) {
        activityRef = AdmobCommonLib.getCommonLibProxy().getActivityRef();
    }

    /**
     * 初始化时调用，当前为空实现
     */
    public void configure(String appId, String appKey) {
    }

    @Override
    public void show(final String unitId, final AdEventListener listener) {
        AppOpenAd ad = appOpenAds.get(unitId);
        // With nothing cached for this key or no live activity, show returns without calling the
        // listener at all.
        if (null == ad || null == activityRef.get()) {
            return;
        }
        // Both a dismissal and a failed show end in onAdClosed, so the listener gets one close
        // either way.
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                if (null != listener) {
                    listener.onAdShown();
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                if (null != listener) {
                    listener.onAdClosed();
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                Log.d(TAG, "The app open ad failed to show: " + adError.getMessage());
                if (null != listener) {
                    listener.onAdClosed();
                }
            }
        });
        ad.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(AdValue adValue) {
                // Every paid event is reported as format "app_open" and placement "default",
                // whatever unitId was shown.
                AdmobCommonLib.getCommonLibProxy().reportPaidEvent(adValue, "app_open", "default");
            }
        });
        // An ad is shown only once, so it leaves the cache as soon as it is shown.
        appOpenAds.remove(unitId);
        ad.show(activityRef.get());
    }

    @Override
    public void load(final String unitId, final AdLoadListener loadListener) {
        // A null flag means no load has ever started for this key.
        Boolean loading = loadingFlags.get(unitId);
        if (null != loading && loading) {
            if (null != loadListener) {
                loadListener.onLoadFailed(ErrorCodes.ALREADY_LOADING);
            }
            return;
        }
        // A cached ad counts as a finished load, so repeated calls do not fetch again until show
        // or dispose removes it.
        if (null != appOpenAds.get(unitId)) {
            if (null != loadListener) {
                loadListener.onLoaded();
            }
            return;
        }
        // Set before the async call, so a second load for the same key during the request gets
        // ALREADY_LOADING.
        loadingFlags.put(unitId, true);
        // The field keeps only the newest request id, which is the one dispose cancels; each
        // callback checks its own captured copy.
        requestId = UUID.randomUUID().toString();
        final String thisRequest = requestId;
        Activity activity = activityRef.get();
        // Every request uses the single adUnitId field; unitId only keys the maps.
        AppOpenAd.load(null != activity ? activity : SkyCloakApp.getInstance(), adUnitId, new AdRequest.Builder().build(),
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd appOpenAd) {
                        // The flag is cleared before the cancel check, so even a cancelled request
                        // frees the key for a new load.
                        loadingFlags.put(unitId, false);
                        if (isCancelled(thisRequest)) {
                            return;
                        }
                        appOpenAds.put(unitId, appOpenAd);
                        if (null != loadListener) {
                            loadListener.onLoaded();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        loadingFlags.put(unitId, false);
                        if (isCancelled(thisRequest)) {
                            return;
                        }
                        if (null != loadListener) {
                            loadListener.onLoadFailed(mapErrorCode(loadAdError.getCode()));
                        }
                    }
                });
    }

    private boolean isCancelled(String id) {
        // An id never marked counts as not cancelled.
        Boolean cancelled = cancelledFlags.get(id);
        return null != cancelled && cancelled;
    }

    /**
     * AdMob错误码映射为应用内错误码，未列出的错误码原样返回（与插播广告相同）
     */
    private static int mapErrorCode(int code) {
        // Example: code 2 returns ErrorCodes.NETWORK_ERROR, while an unlisted code such as 5 is
        // returned as 5.
        switch (code) {
            case 0: return ErrorCodes.INTERNAL_ERROR;
            case 1: return ErrorCodes.INVALID_REQUEST;
            case 2: return ErrorCodes.NETWORK_ERROR;
            case 3: return ErrorCodes.NO_FILL;
            case 8: return ErrorCodes.APP_ID_MISSING;
            case 9: return ErrorCodes.MEDIATION_NO_FILL;
            case 10: return ErrorCodes.REQUEST_ID_MISMATCH;
            default: return code;
        }
    }

    @Override
    public boolean isReady(String unitId) {
        // True only while an ad is cached; it turns false again as soon as show removes the ad.
        return null != appOpenAds.get(unitId);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void dispose(String unitId) {
        // requestId is empty before the first load; afterwards the latest request is marked
        // cancelled, so its callback discards the ad.
        if (!TextUtils.isEmpty(requestId)) {
            cancelledFlags.put(requestId, true);
        }
        appOpenAds.remove(unitId);
        loadingFlags.put(unitId, false);
    }

    @Override
    public void onDestroy() {
        // Cancelled ids and requestId are kept, so a request marked cancelled still drops its
        // result after this.
        appOpenAds.clear();
        loadingFlags.clear();
    }
}

/*
 * Initializes the Mobile Ads SDK, supplies ad unit ids and keeps a static flag recording that an
 * interstitial was shown.
 */
package com.brivevo.securesurf.ad.util;

import android.app.Activity;

import com.brivevo.securesurf.ad.constants.AdUnitIds;
import com.google.android.gms.ads.MobileAds;

/**
 * 广告SDK初始化与广告单元ID入口
 * 同时记录连接后是否已展示过插播广告，供Flutter侧查询
 */
public class AdConsent {
    /**
     * 插播广告展示后置为true，Flutter侧通过resetShowConnectedAd清除
     */
    public static boolean showConnectedAd;

    /**
     * 初始化广告SDK
     */
    public static void requestConsent(Activity activity) {
        MobileAds.initialize(activity);
    }

    public static String getInterstitialUnitId() {
        // The interstitial and app-open providers both use this primary unit.
        return AdUnitIds.getPrimaryAdUnitId();
    }

    public static String getRewardedUnitId() {
        return AdUnitIds.getSecondaryAdUnitId();
    }

    public static void recordInterstitialShown() {
        // Stays true until resetShowConnectedAd is called.
        showConnectedAd = true;
    }

    public static void resetShowConnectedAd() {
        showConnectedAd = false;
    }
}

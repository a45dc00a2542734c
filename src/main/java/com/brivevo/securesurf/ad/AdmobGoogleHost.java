/*
 * Owns one AdProvider per ad type in a map and routes every load, show, readiness, dispose and
 * lifecycle call to it by the type string. onInitialize fills the map with the rewarded ("1"),
 * interstitial ("2") and app-open ("4") providers, and every other public method does nothing, or
 * returns false, while the map is null or empty. The type "0" fans a call out to every provider in
 * HashMap iteration order, which is not fixed. onActivityDestroy destroys the providers and drops
 * the map, so later calls are no-ops until onInitialize runs again.
 */
package com.brivevo.securesurf.ad;

import androidx.annotation.Keep;

import com.brivevo.securesurf.ad.listener.AdEventListener;
import com.brivevo.securesurf.ad.listener.AdLoadListener;
import com.brivevo.securesurf.ad.provider.AdProvider;
import com.brivevo.securesurf.ad.provider.AdmobAppOpenProvider;
import com.brivevo.securesurf.ad.provider.AdmobInterstitialProvider;
import com.brivevo.securesurf.ad.provider.AdmobRewardedProvider;

import java.util.HashMap;

/**
 * Google AdMob广告提供商宿主类
 * 统一管理各种类型的广告提供商，提供广告的加载、展示、销毁等操作
 */
@Keep
public class AdmobGoogleHost {
    private static final String TAG = "Google-Admob";
    private static final boolean DEBUG = false;
    
    // 广告提供商映射表，key为广告类型，value为对应的广告提供商实例
    private HashMap<String, AdProvider> mAdProviders;

    /**
     * 检查是否有广告提供商实例
     * @return 是否有广告提供商
     */
    private boolean hasAdProviders() {
        // Covers both states the map can be in without providers: never initialised, or set to
        // null by onActivityDestroy.
        if (null == mAdProviders || mAdProviders.size() <= 0) {
            return false;
        }
        return true;
    }

    /**
     * 销毁指定广告资源
     * @param adType 广告类型，"0"表示全部类型
     * @param placementId 广告位置ID
     */
    public void disposeAd(String adType, String placementId) {
        if (!hasAdProviders()) {
            return;
        }
        // "0" is the wildcard: the same placementId is disposed in every provider, so each
        // provider must accept that key.
        if ("0".equals(adType)) {
            // 销毁所有类型的广告
            for (AdProvider provider : mAdProviders.values()) {
                if (null != provider) {
                    provider.dispose(placementId);
                }
            }
        } else {
            // A type with no registered provider, such as "3", is ignored silently.
            AdProvider provider = mAdProviders.get(adType);
            if (null != provider) {
                provider.dispose(placementId);
            }
        }
    }

    /**
     * 检查指定广告是否可用
     * @param adType 广告类型，"0"表示全部类型
     * @param placementId 广告位置ID
     * @return 广告是否可用
     */
    public boolean hasAd(String adType, String placementId) {
        if (!hasAdProviders()) {
            return false;
        }
        if ("0".equals(adType)) {
            // 检查所有类型的广告是否可用
            for (AdProvider provider : mAdProviders.values()) {
                if (null != provider) {
                    // For "0" the result is true only when each non-null provider is ready for
                    // this placementId; a single unready provider makes the whole answer false.
                    if (!provider.isReady(placementId)) {
                        return false;
                    }
                }
            }
            return true;
        } else {
            AdProvider provider = mAdProviders.get(adType);
            if (null != provider) {
                return provider.isReady(placementId);
            }
            // An unknown type reports not ready instead of throwing.
            return false;
        }
    }

    /**
     * 加载指定类型的广告
     * @param adType 广告类型，"0"表示全部类型
     * @param placementId 广告位置ID
     * @param loadListener 加载监听器
     */
    public void loadAd(String adType, String placementId, AdLoadListener loadListener) {
        if (!hasAdProviders()) {
            return;
        }
        // For "0" the same loadListener is passed to every provider, so it can receive several
        // onLoaded or onLoadFailed calls for one request.
        if ("0".equals(adType)) {
            // 加载所有类型的广告
            for (AdProvider provider : mAdProviders.values()) {
                if (null != provider) {
                    provider.load(placementId, loadListener);
                }
            }
        } else {
            AdProvider provider = mAdProviders.get(adType);
            if (null != provider) {
                provider.load(placementId, loadListener);
            }
        }
    }

    /**
     * Activity销毁时的清理操作
     * 释放所有广告提供商资源
     */
    public void onActivityDestroy() {
        if (!hasAdProviders()) {
            return;
        }
        for (AdProvider provider : mAdProviders.values()) {
            if (null != provider) {
                provider.onDestroy();
            }
        }
        // Dropping the map is what turns every later call into an early return; the providers are
        // not reused.
        mAdProviders = null;
    }

    /**
     * Activity暂停时的处理
     */
    public void onActivityPause() {
        // The shown providers have empty onPause and onResume bodies, so these two loops currently
        // change no state.
        if (!hasAdProviders()) {
            return;
        }
        for (AdProvider provider : mAdProviders.values()) {
            if (null != provider) {
                provider.onPause();
            }
        }
    }

    /**
     * Activity恢复时的处理
     */
    public void onActivityResume() {
        if (!hasAdProviders()) {
            return;
        }
        for (AdProvider provider : mAdProviders.values()) {
            if (null != provider) {
                provider.onResume();
            }
        }
    }

    /**
     * 初始化广告提供商
     * @param appId 应用ID
     * @param appKey 应用Key
     */
    public void onInitialize(String appId, String appKey) {
        // 创建各种类型的广告提供商实例
        mAdProviders = new HashMap<>(3);
        // 激励视频广告
        AdmobRewardedProvider rewardedProvider = new AdmobRewardedProvider(null);
        // The rewarded provider takes its activity in bindActivity, while the other two take
        // theirs in their constructors; both read AdmobCommonLib's proxy, so it must be set before
        // onInitialize runs.
        rewardedProvider.bindActivity(appId, appKey);
        // These keys are the type strings callers pass; they must match what AdManager callers
        // use, since lookups are exact string matches.
        mAdProviders.put("1", rewardedProvider);
        // 插播广告
        AdmobInterstitialProvider interstitialProvider = new AdmobInterstitialProvider(null);
        interstitialProvider.configure(appId, appKey);
        mAdProviders.put("2", interstitialProvider);
        AdmobAppOpenProvider appOpenProvider = new AdmobAppOpenProvider(null);
        appOpenProvider.configure(appId, appKey);
        // Calling onInitialize again replaces the map and its providers without destroying the old
        // ones.
        mAdProviders.put("4", appOpenProvider);
    }

    /**
     * 展示指定类型的广告
     * @param adType 广告类型，"0"表示全部类型
     * @param placementId 广告位置ID
     * @param listener 广告事件监听器
     */
    public void showAd(String adType, String placementId, AdEventListener listener) {
        if (!hasAdProviders()) {
            return;
        }
        // Showing with "0" can start a full-screen ad from more than one provider in turn.
        if ("0".equals(adType)) {
            // 展示所有类型的广告
            for (AdProvider provider : mAdProviders.values()) {
                if (null != provider) {
                    provider.show(placementId, listener);
                }
            }
        } else {
            AdProvider provider = mAdProviders.get(adType);
            if (null != provider) {
                provider.show(placementId, listener);
            }
        }
    }
}

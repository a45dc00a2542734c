/*
 * Loads, caches and shows rewarded video ads per caller-given unit key, using the same
 * loadingFlags, requestId and cancelledFlags scheme as the interstitial provider to block
 * duplicate requests and drop results of a disposed request. Every network request asks for the
 * unit id in the unitId field, read once from AdConsent, while the caller's key only names the
 * cache slot. The activity for loading and showing is set by bindActivity, which AdmobGoogleHost
 * calls right after construction. Dismissing a shown ad calls loadRewarded at once, with no delay
 * or proxy check, reporting start and end events.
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
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.brivevo.securesurf.ad.AdmobCommonLib;
import com.brivevo.securesurf.ad.constants.ErrorCodes;
import com.brivevo.securesurf.ad.listener.AdEventListener;
import com.brivevo.securesurf.ad.listener.AdLoadListener;
import com.brivevo.securesurf.ad.report.ReportParams;
import com.brivevo.securesurf.ad.util.AdConsent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * AdMob激励视频广告提供商类
 * 实现AdProvider接口，专门用于管理和展示AdMob激励视频广告
 * 负责处理激励视频广告的加载、展示和生命周期管理
 */
public class AdmobRewardedProvider implements AdProvider {
    // 存储插槽ID与激励广告对象的映射关系
    private Map<String, RewardedAd> rewardedAds = new HashMap<>();
    // 存储插槽ID与加载状态的映射关系
    private Map<String, Boolean> loadingFlags = new HashMap<>();
    // 存储请求ID与取消状态的映射关系
    private Map<String, Boolean> cancelledFlags = new HashMap<>();
    // 当前请求的ID，用于标识每次请求
    private String requestId;

    // 默认广告单元ID
    private final String unitId = AdConsent.getRewardedUnitId();
    
    // 当前Activity引用
    private Activity activity;

    /**
     * 构造函数
     * @param params 未使用的参数
     */
    public AdmobRewardedProvider(Map<String, String> params) {
    }

    /**
     * 加载激励视频广告并上报加载事件
     * 
     * @param unitId 广告单元ID，用于标识要加载的广告
     */
    private void loadRewarded(final String unitId) {
        // Like the interstitial path, the start report comes before the load call.
        AdmobCommonLib.getCommonLibProxy().reportEvent("load_ad", ReportParams.buildActionParams(1, 2, 0, "0"));

        // 加载广告，并设置加载回调
        load(unitId, new AdLoadListener() {
            /**
             * 广告加载失败的回调方法
             * @param errCode 错误码
             */
            @Override
            public void onLoadFailed(int errCode) {
                // Type 2 marks these as rewarded events; action 2 with result 2 carries the error
                // code as a string.
                AdmobCommonLib.getCommonLibProxy().reportEvent("load_ad", ReportParams.buildActionParams(2, 2, 2, String.valueOf(errCode)));
            }

            /**
             * 广告加载成功的回调方法
             */
            @Override
            public void onLoaded() {
                // Result 1 is also reported when load answers from the cache without any network
                // request.
                AdmobCommonLib.getCommonLibProxy().reportEvent("load_ad", ReportParams.buildActionParams(2, 2, 1, "0"));
            }
        });
    }

    /**
     * 获取指定广告单元ID的激励广告对象
     * @param unitId 广告单元ID
     * @return 对应的激励广告对象，可能为null
     */
    private RewardedAd getRewardedAd(String unitId) {
        // Null means nothing is cached for the key, either because no load has finished or because
        // the ad was removed after show.
        return rewardedAds.get(unitId);
    }

    /**
     * 展示指定广告单元ID的激励视频广告
     * @param unitId 广告单元ID
     * @param listener 广告事件回调
     */
    @Override
    public void show(final String unitId,final AdEventListener listener) {
        // 获取对应广告单元ID的广告对象
        RewardedAd ad = getRewardedAd(unitId);
        // Without a cached ad, nothing happens and the listener gets no callback.
        if (null != ad) {
            // 设置全屏内容回调
            ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                /**
                 * 广告关闭回调
                 */
                @Override
                public void onAdDismissedFullScreenContent() {
                    // 当广告关闭时，通知监听器
                    if (null != listener) {
                        // The slot was already emptied when show returned, so the reload below
                        // starts a fresh request for this key.
                        listener.onAdClosed();
                    }
                    // 重新加载广告
                    loadRewarded(unitId);
                    Log.d("Google-Admob", "Ad was dismissed.");
                }

                /**
                 * 广告展示失败回调
                 * @param adError 广告错误对象
                 */
                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // 当广告展示失败时，清理资源
                    removeAd(unitId);
                    if (null != listener) {
                        // Unlike the interstitial path, a show failure also sends onAdClosed, so
                        // callers see a close on both dismissal and failure.
                        listener.onAdClosed();
                    }
                    Log.d("Google-Admob", "Ad failed to show.");
                }

                /**
                 * 广告开始展示回调
                 */
                @Override
                public void onAdShowedFullScreenContent() {
                    // 当广告开始展示时，通知监听器
                    if (null != listener) {
                        listener.onAdShown();
                    }
                    // 清理广告对象
                    removeAd(unitId);
                    // The slot was already emptied after show returned, so this removal finds
                    // nothing.
                    Log.d("Google-Admob", "Ad was shown.");
                }
            });
            
            // 设置付费事件监听器，上报广告收益信息
            ad.setOnPaidEventListener(new OnPaidEventListener() {
                /**
                 * 付费事件回调
                 * @param adValue 广告价值对象
                 */
                @Override
                public void onPaidEvent(AdValue adValue) {
                    // 上报广告收益信息
                    AdmobCommonLib.getCommonLibProxy().reportPaidEvent(adValue, "rewarded_video", "default");
                }
            });
            
            // 展示激励视频广告
            ad.show(activity, new OnUserEarnedRewardListener() {
                /**
                 * 用户获得奖励的回调
                 * @param rewardItem 奖励项
                 */
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    // 当用户获得奖励时，通知监听器
                    if (null != listener) {
                        // onRewarded comes through the reward listener given to show, separate
                        // from the full-screen callback, and its order against onAdClosed is set
                        // by AdMob.
                        listener.onRewarded();
                    }
                    Log.d("Google-Admob", "The user earned the reward.");

                }
            });
            // 展示完成后清理资源
            removeAd(unitId);
        }
    }

    /**
     * 加载指定广告单元ID的激励视频广告
     * @param unitId 广告单元ID
     * @param loadListener 广告加载监听器
     */
    @Override
    public void load(final String unitId, final AdLoadListener loadListener) {
        // 获取已缓存的广告对象
        RewardedAd ad = getRewardedAd(unitId);
        // 检查当前广告是否正在加载
        Boolean loading = loadingFlags.get(unitId);
        // The loading check comes before the cache check, so a loading key answers ALREADY_LOADING
        // (1002) even if an ad is cached.
        if (null != loading&&loading) {
            // 如果已经在加载中，通知监听器并返回
            if (null != loadListener) {
                loadListener.onLoadFailed(ErrorCodes.ALREADY_LOADING);
            }
            return;
        }

        if (null != ad) {
            // 如果广告已经加载完成，直接通知监听器
            if (null != loadListener) {
                // A cached ad answers onLoaded synchronously; otherwise the request below uses the
                // unitId field, not the key passed in.
                loadListener.onLoaded();
            }
        } else {
            // 标记当前广告开始加载
            loadingFlags.put(unitId, true);
            // 生成唯一请求ID
            requestId = UUID.randomUUID().toString();
            // 构建广告请求
            AdRequest adRequest = new AdRequest.Builder().build();
            // 使用默认广告单元ID加载激励视频广告
            RewardedAd.load(activity,
                    this.unitId,
                    adRequest,
                    new RewardedLoadCallback(requestId, unitId, loadListener));
        }
    }

    /**
     * 检查指定广告单元ID的广告是否已准备就绪
     * @param unitId 广告单元ID
     * @return 广告是否已准备就绪
     */
    @Override
    public boolean isReady(String unitId) {
        // Ready means only that an ad object is cached under the key.
        return getRewardedAd(unitId) != null;
    }

    /**
     * 应用暂停时的处理
     */
    @Override
    public void onPause() {
    }

    /**
     * 应用恢复时的处理
     */
    @Override
    public void onResume() {
    }

    /**
     * 销毁指定广告单元ID的广告资源
     * @param unitId 广告单元ID
     */
    @Override
    public void dispose(String unitId) {
        // 标记取消当前请求
        if(!TextUtils.isEmpty(requestId)){
            // Only the most recent requestId is marked, whatever key is passed, so an older
            // request still in flight can still store its ad.
            cancelledFlags.put(requestId, true);
        }
        // 移除广告对象
        removeAd(unitId);
        // 重置加载状态
        loadingFlags.put(unitId, false);
    }

    /**
     * 通知加载错误
     * @param loadListener 加载监听器
     * @param loadAdError 加载错误信息
     */
    public void notifyLoadError(AdLoadListener loadListener, LoadAdError loadAdError) {
        if (null != loadListener) {
            // Only the network code is mapped: getCode() 2 gives NETWORK_ERROR (1001), while 3
            // reaches the listener as 3, not NO_FILL.
            loadListener.onLoadFailed(2==loadAdError.getCode() ? ErrorCodes.NETWORK_ERROR : loadAdError.getCode());
        }
    }

    /**
     * 移除指定广告单元ID的广告对象
     * @param unitId 广告单元ID
     */
    void removeAd(String unitId) {
        // 检查并移除广告对象
        if (getRewardedAd(unitId) != null) {
            // Removal goes by key only; the removed ad object is dropped, not destroyed.
            rewardedAds.remove(unitId);
        }
    }

    /**
     * 广告宿主销毁时的处理
     * 清理所有持有的广告资源
     */
    @Override
    public void onDestroy() {
        // 清理所有广告对象
        if (null != rewardedAds) {
            // The maps are cleared, not dropped, so later load callbacks and the reload started on
            // dismiss find them empty.
            rewardedAds.clear();
        }
        // 清理所有加载状态标记
        if (null != loadingFlags) {
            // Emptying loadingFlags lets a new load start for any key, even while an older request
            // is still in flight.
            loadingFlags.clear();
        }
    }

    /**
     * 广告加载回调类
     * 处理广告加载成功和失败的逻辑
     */
    private class RewardedLoadCallback extends RewardedAdLoadCallback {
        /**
         * The requestId is copied when the request starts, so later loads that overwrite the
         * provider's field do not change which cancel flag this callback checks.
         */
        private final String requestId;
        private final String unitId;
        private final AdLoadListener listener;

        /**
         * 构造函数
         * @param requestId 请求ID
         * @param unitId 广告单元ID
         * @param listener 广告加载监听器
         */
        public RewardedLoadCallback(String requestId, String unitId, AdLoadListener listener) {
            this.requestId = requestId;
            this.unitId = unitId;
            this.listener = listener;
        }

        /**
         * 广告加载失败的回调方法
         * @param loadAdError 加载错误信息
         */
        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            // 检查请求是否已被取消
            Boolean cancelled = cancelledFlags.get(requestId);
            if (null != cancelled && cancelled) {
                // 如果请求已取消，则不进行进一步处理
                loadingFlags.put(unitId, false);
                // A cancelled request only clears the loading flag; the listener gets no callback,
                // so loadRewarded reports no end event for it.
                return;
            }
            // 标记广告未处于加载状态
            loadingFlags.put(unitId, false);
            // 通知监听器加载失败
            notifyLoadError(listener, loadAdError);
            // The message is logged after the listener is notified, and only for requests that
            // were not cancelled.
            Log.d("Google-Admob", loadAdError.getMessage());
        }

        /**
         * 广告加载成功的回调方法
         * @param rewardedAd 加载成功的激励广告对象
         */
        @Override
        public void onAdLoaded(RewardedAd rewardedAd) {
            // 检查请求是否已被取消
            Boolean cancelled = cancelledFlags.get(requestId);
            if (null != cancelled && cancelled) {
                // 如果请求已取消，则不进行进一步处理
                loadingFlags.put(unitId, false);
                // The ad from a cancelled request is dropped and never cached.
                return;
            }
            // 缓存加载成功的广告对象
            rewardedAds.put(unitId, rewardedAd);
            // 标记广告已结束加载
            loadingFlags.put(unitId, false);
            // 通知监听器加载成功
            if (null != listener) {
                // The flag is cleared before the listener runs, so a listener that calls load
                // again is served from the cache.
                listener.onLoaded();
            }

        }
    }

    /**
     * 绑定Activity的方法
     * 从通用库获取当前Activity引用
     * 
     * @param appId 参数一，未使用
     * @param appKey 参数二，未使用
     */
    public void bindActivity(String appId, String appKey) {
        // 获取当前Activity的弱引用
        WeakReference<Activity> activityWeakReference = AdmobCommonLib.getCommonLibProxy().getActivityRef();
        // 检查Activity引用是否有效
        if(null != activityWeakReference && null != activityWeakReference.get()){
            // 绑定有效的Activity引用
            activity = activityWeakReference.get();
        }
    }
}

/*
 * Loads, caches and shows interstitial ads per caller-given unit key, with loadingFlags blocking a
 * second request for the same key and the cached InterstitialAd marking it ready. Each network
 * request gets a fresh requestId that its InterstitialLoadCallback captures; dispose marks the
 * latest one in cancelledFlags so that callback drops its result. When an ad is dismissed,
 * scheduleLoad starts a reload chain: DelayedLoadTask after 500 ms, CheckTask on
 * MainThreadExecutor, the proxy's checkCanReload, ResultCallback, then ReloadTask on the main
 * thread calling loadInterstitial, which reports start and end events around load.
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
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.brivevo.securesurf.SkyCloakApp;
import com.brivevo.securesurf.ad.AdmobCommonLib;
import com.brivevo.securesurf.ad.constants.AdConfig;
import com.brivevo.securesurf.ad.constants.ErrorCodes;
import com.brivevo.securesurf.ad.listener.AdEventListener;
import com.brivevo.securesurf.ad.listener.AdLoadListener;
import com.brivevo.securesurf.ad.proxy.AdCallback;
import com.brivevo.securesurf.ad.report.ReportParams;
import com.brivevo.securesurf.ad.util.AdConsent;
import com.brivevo.securesurf.ad.util.MainThreadExecutor;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * AdMob插播广告提供商类
 * 实现AdProvider接口，专门用于管理和展示AdMob插播广告
 * 负责处理插播广告的加载、展示和生命周期管理
 */
public class AdmobInterstitialProvider implements AdProvider {
    /**
     * 重新加载检查任务类
     * 向通用库确认是否可以重新加载广告
     */
    private class CheckTask implements Runnable {
        /**
         * Each task in the reload chain keeps the one before it, so ReloadTask can reach the
         * original owner and unit key through outer.outer.outer.
         */
        private final DelayedLoadTask outer;
        
        /**
         * 构造函数
         * @param outer 外部类的延迟加载任务引用
         */
        CheckTask(DelayedLoadTask outer) {
            this.outer = outer;
        }

        /**
         * The decision to reload is left to the proxy, which answers asynchronously through
         * ResultCallback rather than with a return value.
         */
        @Override
        public void run() {
            // 请求通用库确认是否可以重新加载
            AdmobCommonLib.getCommonLibProxy().checkCanReload(new ResultCallback(this));
        }
    }
    /**
     * 结果回调类
     * 根据检查结果决定是否重新加载
     */
    private class ResultCallback implements AdCallback {
        private final CheckTask outer;

        /**
         * 构造函数
         * @param outer 外部类的检查任务引用
         */
        ResultCallback(CheckTask outer) {
            this.outer = outer;
        }

        /**
         * 处理检查结果
         * @param result 检查结果，true表示可以重新加载
         */
        @Override
        public void onResult(boolean result) {
            // Every proxy answer is logged at error level, whether true or false.
            Log.e("Google-Admob","result:"+result);

            // 结果为false时不进行重新加载
            if (!result) {
                // A false answer ends the chain, so the dismissed ad's slot stays empty until a
                // caller loads it again.
                return;
            }

            // 切换到主线程执行重新加载
            MainThreadExecutor.runOnMainThread(new ReloadTask(this));
        }
    }

    /**
     * 重新加载任务类
     * 负责在主线程中执行重新加载广告的操作
     */
    private class ReloadTask implements Runnable {
        private final ResultCallback outer;

        /**
         * 构造函数
         * @param outer 外部类的回调引用
         */
        ReloadTask(ResultCallback outer) {
            this.outer = outer;
        }

        @Override
        public void run() {
            // 获取延迟加载任务并重新加载插播广告
            DelayedLoadTask delayedLoadTask = outer.outer.outer;
            // loadInterstitial is used instead of load so the reload is reported as a start event
            // followed by a success or failure event.
            delayedLoadTask.owner.loadInterstitial(delayedLoadTask.unitId);
        }
    }
    /**
     * 延迟加载任务类
     * 负责在延迟后发起重新加载检查
     */
    private class DelayedLoadTask implements Runnable {
        /**
         * Owner and unitId are fixed when the reload is scheduled, so the reload always targets
         * the key whose ad was dismissed.
         */
        final AdmobInterstitialProvider owner;
        final String unitId;

        /**
         * 构造函数
         * @param owner 外部类引用
         * @param unitId 广告单元ID，用于标识要加载的广告
         */
        DelayedLoadTask(AdmobInterstitialProvider owner, String unitId) {
            this.owner = owner;
            this.unitId = unitId;
        }

        /**
         * This runs on the main thread after the 500 ms delay and hands the check off to
         * MainThreadExecutor.
         */
        @Override
        public void run() {
            // 交给执行器执行重新加载检查任务
            MainThreadExecutor.execute(new CheckTask(this));
        }
    }
    // 存储广告单元ID与插播广告对象的映射关系
    private Map<String, InterstitialAd> interstitialAds = new HashMap<>();
    // 存储广告单元ID与加载状态的映射关系
    private Map<String, Boolean> loadingFlags = new HashMap<>();
    // 存储请求ID与取消状态的映射关系
    private Map<String, Boolean> cancelledFlags = new HashMap<>();
    // 当前请求的ID，用于标识每次请求
    private String requestId;

    // 默认广告单元ID
    private final String adUnitId = AdConsent.getInterstitialUnitId();
    
    // 弱引用存储Activity
    private WeakReference<Activity> activityRef;

    /**
     * 构造函数
     * 获取当前Activity引用以支持广告展示
     * @param params 未使用的参数
     */
    public AdmobInterstitialProvider(Map<String, String> params) {
        // The activity reference is taken once here; a later change of activity at the proxy is
        // not seen by this provider.
        super();
        // 通过公共库代理获取当前Activity的弱引用
        activityRef = AdmobCommonLib.getCommonLibProxy().getActivityRef();
    }

    /**
     * 加载插播广告并上报加载事件
     * 
     * @param unitId 广告单元ID，用于标识要加载的广告
     */
    final void loadInterstitial(String unitId) {
        // 检查广告单元ID是否为空，为空则直接返回
        if (TextUtils.isEmpty(unitId)) {
            // An empty or null key stops here, before any event is reported or any request is
            // made.
            return;
        }


        // The start event (action 1) is reported before load() is called, so it comes first even
        // when load completes synchronously, from the cache or the already-loading branch.
        AdmobCommonLib.getCommonLibProxy().reportEvent("load_ad", ReportParams.buildActionParams(1, 1, 0, "0"));

        // 加载广告，并设置加载回调
        load(unitId, new AdLoadListener() {
            /**
             * 广告加载失败的回调方法
             * @param errCode 错误码
             */
            @Override
            public void onLoadFailed(int errCode) {
                // 上报广告加载失败的行为
                AdmobCommonLib.getCommonLibProxy().reportEvent("load_ad", ReportParams.buildActionParams(2, 1, 2, String.valueOf(errCode)));
            }

            /**
             * 广告加载成功的回调方法
             */
            @Override
            public void onLoaded() {
                // 上报广告加载成功的行为
                AdmobCommonLib.getCommonLibProxy().reportEvent("load_ad", ReportParams.buildActionParams(2, 1, 1, "0"));
            }
        });

    }



    /**
     * 获取实际使用的广告单元ID
     * 优先使用公共库配置，如果不可用则使用默认值
     * @return 有效的广告单元ID
     */
    private String getAdUnitId() {
        // Any exception while asking the proxy, including a missing proxy, is swallowed, and the
        // default id from AdConsent is used.
        try {
            // 尝试从通用库获取广告单元ID
            String unitId = AdmobCommonLib.getCommonLibProxy().getAdUnitId();
            if (!TextUtils.isEmpty(unitId)) {
                // The proxy supplies only the part after the slash; the fixed publisher prefix is
                // prepended to form a full AdMob unit id.
                return "ca-app-pub-0000000000000000/"+unitId;
            }
        } catch (Exception ignored) {}
        // 如果通用库没有提供有效ID，则使用默认值
        return adUnitId;
    }

    /**
     * 获取指定广告单元ID的插播广告对象
     * @param unitId 广告单元ID
     * @return 对应的插播广告对象，可能为null
     */
    private InterstitialAd getAd(String unitId) {
        // Null means nothing is cached for the key, either because no load has finished or because
        // the ad was removed after use.
        return interstitialAds.get(unitId);
    }

    /**
     * 展示指定广告单元ID的插播广告
     * @param unitId 广告单元ID
     * @param listener 广告事件回调
     */
    @Override
    public void show(final String unitId, final AdEventListener listener) {
        // 获取对应广告单元ID的广告对象
        InterstitialAd ad = getAd(unitId);
        // Without a cached ad, nothing happens and the listener gets no callback, so callers
        // should check isReady first.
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
                        // A dismissal is the only path that notifies onAdClosed and schedules a
                        // new load.
                        listener.onAdClosed();
                    }
                    // 清理已使用的广告资源
                    removeAd(unitId);
                    // 加载下一个广告
                    scheduleLoad(unitId);
                    // By this point the ad was already removed right after show, so removeAd here
                    // finds nothing and only the reload matters.
                    Log.d("Google-Admob", "The ad was dismissed.");
                }

                /**
                 * 广告展示失败回调
                 * @param adError 广告错误对象
                 */
                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // 当广告展示失败时，也需要清理资源
                    removeAd(unitId);
                    // A show failure clears the slot but does not notify the listener or schedule
                    // a reload.
                    Log.d("Google-Admob", "The ad failed to show.");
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
                    // 记录插播广告已展示
                    AdConsent.recordInterstitialShown();
                    // AdConsent records the show only when AdMob reports that the ad actually
                    // appeared, not when show is called.
                    Log.d("Google-Admob", "The ad was shown.");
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
                    AdmobCommonLib.getCommonLibProxy().reportPaidEvent(adValue, "interstitial", "default");
                }
            });

            
            // If the activity has been collected, the ad is not shown and stays cached with its
            // callbacks attached, so a later show can reuse it.
            if (null != activityRef.get()) {
                // 展示插播广告
                ad.show(activityRef.get());
                // The slot is emptied as soon as show returns, so isReady turns false at once and
                // a second show cannot present the same ad object.
                Log.d("Google-Admob", "disposeInterstitialAd.");
                // 广告展示后清理资源
                removeAd(unitId);
            }
        }
    }

    /**
     * 加载指定广告单元ID的插播广告
     * @param unitId 广告单元ID
     * @param loadListener 广告加载监听器
     */
    @Override
    public void load(final String unitId, final AdLoadListener loadListener) {
        // 获取已缓存的广告对象
        InterstitialAd ad = getAd(unitId);

        // 检查当前广告是否正在加载
        Boolean loading = loadingFlags.get(unitId);

        // The loading check comes before the cache check, so a key that is loading answers
        // ALREADY_LOADING (1002) even if an older ad is cached.
        if (null != loading && loading) {
            // 如果已经在加载中，通知监听器并返回
            if (null != loadListener) {
                loadListener.onLoadFailed(ErrorCodes.ALREADY_LOADING);
            }
            return;
        }

        // A cached ad answers onLoaded synchronously, and no new request or requestId is made.
        if (null != ad) {
            // 如果广告已经加载完成，直接通知监听器
            if (null != loadListener) {
                loadListener.onLoaded();
            }
        } else {
            // 标记当前广告开始加载
            loadingFlags.put(unitId, true);
            // 构建广告请求
            AdRequest adRequest = new AdRequest.Builder().build();

            // 生成唯一请求ID
            requestId = UUID.randomUUID().toString();

            // 使用完整的广告单元ID
            String adUnitIdToUse = getAdUnitId();

            // Once the weakly held activity is collected, the application context loads the ad.
            Activity activity = activityRef.get();
            // The cache key stays the caller's unitId, while the request uses the id from
            // getAdUnitId, so different keys can request the same ad unit.
            InterstitialAd.load(null != activity ? activity : SkyCloakApp.getInstance(),
                    adUnitIdToUse,
                    adRequest,
                    new InterstitialLoadCallback(requestId, unitId, loadListener));
        }
    }

    /**
     * 检查指定广告单元ID的广告是否已准备就绪
     * @param unitId 广告单元ID
     * @return 广告是否已准备就绪
     */
    @Override
    public boolean isReady(String unitId) {
        // Ready means only that an ad object is cached under the key; expiry is not checked.
        return getAd(unitId) != null;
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
     * 初始化时调用，当前为空实现
     * @param appId 参数一
     * @param appKey 参数二
     */
    public void configure(String appId, String appKey) {
    }

    /**
     * 销毁指定广告单元ID的广告资源
     * @param unitId 广告单元ID
     */
    @Override
    public void dispose(String unitId) {
        // 标记取消当前请求
        if(!TextUtils.isEmpty(requestId)){
            // Only the most recent requestId is marked, whatever key is passed, so an earlier
            // request still in flight for another key can still store its ad.
            cancelledFlags.put(requestId, true);
        }
        // 移除广告对象
        removeAd(unitId);
        // 重置加载状态
        loadingFlags.put(unitId, false);
    }

    /**
     * 通知加载错误
     * 将AdMob错误码映射为应用内错误码
     * @param loadListener 加载监听器
     * @param loadAdError 加载错误信息
     */
    public void notifyLoadError(AdLoadListener loadListener, LoadAdError loadAdError) {
        if (null != loadListener) {
            // AdMob codes map to the app codes, for example getCode() 3 gives NO_FILL (1005) and 9
            // gives MEDIATION_NO_FILL (1007).
            if(loadAdError.getCode() == 0){
                loadListener.onLoadFailed(ErrorCodes.INTERNAL_ERROR);
            } else if(1 == loadAdError.getCode()){
                loadListener.onLoadFailed(ErrorCodes.INVALID_REQUEST);
            } else if(2 == loadAdError.getCode()){
                loadListener.onLoadFailed(ErrorCodes.NETWORK_ERROR);
            } else if(3 == loadAdError.getCode()){
                loadListener.onLoadFailed(ErrorCodes.NO_FILL);
            } else if(8 == loadAdError.getCode()){
                loadListener.onLoadFailed(ErrorCodes.APP_ID_MISSING);
            } else if(10 == loadAdError.getCode()){
                loadListener.onLoadFailed(ErrorCodes.REQUEST_ID_MISMATCH);
            } else if(9 == loadAdError.getCode()){
                loadListener.onLoadFailed(ErrorCodes.MEDIATION_NO_FILL);
            } else {
                // 其他错误码原样返回
                loadListener.onLoadFailed(loadAdError.getCode());
            }
        }
    }

    /**
     * 移除指定广告单元ID的广告对象
     * @param unitId 广告单元ID
     */
    void removeAd(String unitId) {
        // 检查并移除广告对象
        if (getAd(unitId) != null) {
            // Removal goes by key only; the removed ad object is dropped, not destroyed.
            interstitialAds.remove(unitId);
        }
    }

    /**
     * 延迟重新加载广告
     * @param unitId 广告单元ID
     */
    private void scheduleLoad(String unitId) {
        // 如果渠道为c2则不进行广告重新加载
        if(!TextUtils.isEmpty(AdConfig.channelTag) && AdConfig.channelTag.equals("c2")){
            // A null or empty channelTag does not match, so the reload is scheduled; only the
            // exact value "c2" skips it.
            return;
        }
        // 延迟500毫秒执行
        MainThreadExecutor.postDelayed(new DelayedLoadTask(this, unitId), 500L);
    }

    /**
     * 广告宿主销毁时的处理
     * 清理所有持有的广告资源
     */
    @Override
    public void onDestroy() {
        // 清理所有广告对象
        if (null != interstitialAds) {
            // The maps are cleared, not dropped, so load callbacks still in flight and the delayed
            // reload tasks find them empty.
            interstitialAds.clear();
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
    private class InterstitialLoadCallback extends InterstitialAdLoadCallback {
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
        public InterstitialLoadCallback(String requestId, String unitId, AdLoadListener listener) {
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
                // so loadInterstitial reports no end event for it.
                return;
            }

            // 标记广告未处于加载状态
            loadingFlags.put(unitId, false);

            // 通知监听器加载失败
            notifyLoadError(listener, loadAdError);
        }

        /**
         * 广告加载成功的回调方法
         * @param interstitialAd 加载成功的插播广告对象
         */
        @Override
        public void onAdLoaded(InterstitialAd interstitialAd) {
            // 检查请求是否已被取消
            Boolean cancelled = cancelledFlags.get(requestId);
            if (null != cancelled && cancelled) {
                // 如果请求已取消，则不进行进一步处理
                loadingFlags.put(unitId, false);
                // The ad from a cancelled request is dropped and never cached.
                return;
            }

            // 缓存加载成功的广告对象
            interstitialAds.put(unitId, interstitialAd);
            // 标记广告已结束加载
            loadingFlags.put(unitId, false);

            // 通知监听器加载成功
            if (null != listener) {
                // The flag is cleared before the listener runs, so a listener that calls load
                // again is served from the cache rather than getting ALREADY_LOADING.
                listener.onLoaded();
            }
        }
    }

}

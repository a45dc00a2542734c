package com.brivevo.securesurf.ad.proxy;

import android.app.Activity;

import com.google.android.gms.ads.AdValue;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * 广告通用库接口
 * 广告提供商通过它取得Activity、上报事件和广告单元ID，由应用一侧实现
 */
public interface AdCommonLibrary {
    /**
     * @return 当前Activity的弱引用，可能为null
     */
    WeakReference<Activity> getActivityRef();

    /**
     * 询问是否可以重新加载广告，结果通过回调返回
     */
    void checkCanReload(AdCallback callback);

    /**
     * 上报一个事件
     */
    void reportEvent(String name, Map<String, Object> params);

    /**
     * 上报广告收益
     * @param adValue 广告价值
     * @param format 广告格式，例如"interstitial"
     * @param placement 广告位置
     */
    void reportPaidEvent(AdValue adValue, String format, String placement);

    /**
     * @return 服务器下发的广告单元ID后缀，没有时为空
     */
    String getAdUnitId();

    /**
     * 展示一个已就绪的广告，关闭后回调true，没有可展示的广告时回调false
     */
    void showAd(AdCallback callback);
}

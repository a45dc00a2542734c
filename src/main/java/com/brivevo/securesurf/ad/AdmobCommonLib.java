/*
 * Keeps one process-wide AdCommonLibrary proxy in a static field, which the ad providers fetch for
 * event reporting, activity lookup and reload checks; setCommonLibProxy has to run before any
 * provider is built.
 */
package com.brivevo.securesurf.ad;

import android.util.Log;

import com.brivevo.securesurf.ad.proxy.AdCommonLibrary;

/**
 * AdMob通用库类
 * 采用代理模式，允许外部设置具体的代理实现
 */
public abstract class AdmobCommonLib implements AdCommonLibrary {
    // Admob广告通用库代理实例，用于实际执行广告功能
    private static AdCommonLibrary commonLibProxy;

    /**
     * 获取当前的通用库代理实例
     * @return 广告通用库代理实例，未设置时为null
     */
    public static AdCommonLibrary getCommonLibProxy() {
        // An unset proxy is only logged, not thrown, so callers that dereference the returned
        // value fail later.
        if (null == commonLibProxy) {
            Log.e("AdmobCommonLibrary", "mAdmobCommonLibProxy is null~");
        }
        return commonLibProxy;
    }

    /**
     * 设置Admob广告通用库代理实例
     * @param proxy 广告通用库代理实例
     */
    public static void setCommonLibProxy(AdCommonLibrary proxy) {
        commonLibProxy = proxy;
    }

}

package com.brivevo.securesurf.ad;

import com.brivevo.securesurf.ad.listener.AdEventListener;
import com.brivevo.securesurf.ad.listener.AdLoadListener;

/**
 * 广告管理器类，采用单例模式实现
 * 负责统一管理应用中的广告加载、展示和销毁操作
 * 具体实现委托给AdmobGoogleHost
 */
public class AdManager {
    
    /**
     * 广告管理器实例持有者类
     * 实现单例模式中的静态内部类方式
     */
    private static class InstanceHolder {
        // 单例实例
        private static AdManager instance = new AdManager();
    }
    
    // Google AdMob广告提供商宿主实例
    private AdmobGoogleHost host;

    /**
     * 私有构造函数，防止外部实例化
     * 在构造过程中完成广告宿主的创建和初始化
     */
    private AdManager() {
        // 创建AdmobGoogleHost实例
        host = new AdmobGoogleHost();
        // 初始化广告宿主，传入空参数
        host.onInitialize(null, null);
    }

    /**
     * 获取AdManager单例实例
     * @return AdManager单例实例
     */
    public static AdManager getInstance() {
        // The holder class loads lazily. The first call builds the host and initializes it, so the
        // common-lib proxy must already be set by then.
        return InstanceHolder.instance;
    }

    /**
     * 释放指定类型的广告占用的资源
     * @param adType 广告类型，"0"表示全部类型
     * @param placementId 广告位置ID
     */
    public void dispose(String adType, String placementId) {
        // After host.onActivityDestroy, these delegations do nothing, because the singleton never
        // re-initializes its host.
        host.disposeAd(adType, placementId);
    }

    /**
     * 检查指定类型的广告是否已加载完成并准备好展示
     * @param adType 广告类型，"0"表示全部类型
     * @param placementId 广告位置ID
     * @return 广告是否已准备就绪可以展示
     */
    public boolean hasAd(String adType, String placementId) {
        return host.hasAd(adType, placementId);
    }

    /**
     * 加载指定类型和位置的广告
     * @param adType 广告类型，"0"表示全部类型
     * @param placementId 广告位置ID
     * @param loadListener 广告加载结果监听器，用于接收加载成功或失败的通知
     */
    public void loadAd(String adType, String placementId, AdLoadListener loadListener) {
        host.loadAd(adType, placementId, loadListener);
    }

    /**
     * 展示指定类型和位置的广告
     * @param adType 广告类型，"0"表示全部类型
     * @param placementId 广告位置ID
     * @param eventListener 广告事件监听器，用于接收广告展示过程中的各种事件通知
     */
    public void showAd(String adType, String placementId, AdEventListener eventListener) {
        host.showAd(adType, placementId, eventListener);
    }

}

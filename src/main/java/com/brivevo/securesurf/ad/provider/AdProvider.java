package com.brivevo.securesurf.ad.provider;

import com.brivevo.securesurf.ad.listener.AdEventListener;
import com.brivevo.securesurf.ad.listener.AdLoadListener;

/**
 * 广告提供者接口
 * 定义广告加载和展示的基本操作
 */
public interface AdProvider {
    /**
     * 展示指定的广告
     * @param placementId 广告位置标识ID，用于区分不同的广告位置
     * @param eventListener 广告事件监听器，用于处理广告展示过程中的各种事件
     */
    void show(String placementId, AdEventListener eventListener);
    
    /**
     * 加载指定的广告
     * @param placementId 广告位置标识ID，用于区分不同的广告位置
     * @param loadListener 广告加载监听器，用于接收加载成功或失败的通知
     */
    void load(String placementId, AdLoadListener loadListener);
    
    /**
     * 检查广告是否已准备就绪可以展示
     * @param placementId 广告位置标识ID，用于区分不同的广告位置
     * @return 广告是否准备就绪，true表示可以展示，false表示尚未准备好
     */
    boolean isReady(String placementId);
    
    /**
     * 页面暂停时调用
     */
    void onPause();
    
    /**
     * 页面恢复时调用
     */
    void onResume();
    
    /**
     * 销毁广告资源
     * @param placementId 广告位置标识ID，用于确定需要销毁的广告资源
     */
    void dispose(String placementId);
    
    /**
     * 销毁所有广告资源
     * 在宿主销毁时调用
     */
    void onDestroy();
}

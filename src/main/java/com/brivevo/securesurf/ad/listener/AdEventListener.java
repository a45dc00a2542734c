package com.brivevo.securesurf.ad.listener;

/**
 * 广告展示事件监听接口
 * 广告提供商在全屏广告展示过程中回调这些方法
 */
public interface AdEventListener {
    /**
     * 广告开始展示
     */
    void onAdShown();

    /**
     * 用户获得奖励（激励视频广告）
     */
    void onRewarded();

    /**
     * 广告被关闭，或展示失败
     */
    void onAdClosed();

    /**
     * 广告内容播放完成
     */
    void onAdCompleted();

    /**
     * 广告流程结束
     */
    void onAdFinished();
}

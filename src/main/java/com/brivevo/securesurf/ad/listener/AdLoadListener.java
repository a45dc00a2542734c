package com.brivevo.securesurf.ad.listener;

/**
 * 广告加载监听接口
 * 定义广告加载过程中的回调方法，用于处理广告加载成功或失败的情况
 */
public interface AdLoadListener {
    /**
     * 广告加载失败回调方法
     * @param errCode 错误码，用于标识具体的加载失败原因
     */
    void onLoadFailed(int errCode);

    /**
     * 广告加载完成回调方法
     * 当广告已加载完成并可以展示时被调用
     */
    void onLoaded();
}

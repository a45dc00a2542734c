package com.brivevo.securesurf.ad.proxy;

/**
 * 异步结果回调接口
 * 通用库代理用它回答是否可以重新加载、广告是否展示完成等问题
 */
public interface AdCallback {
    /**
     * @param result 结果，true表示成功或允许
     */
    void onResult(boolean result);
}

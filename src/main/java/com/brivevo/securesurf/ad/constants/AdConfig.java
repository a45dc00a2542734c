package com.brivevo.securesurf.ad.constants;

/**
 * 广告配置静态常量类
 * 存储与广告相关的静态配置参数
 */
public class AdConfig {
    /**
     * 广告渠道标识
     * 值为"c2"时，插播广告关闭后不再自动重新加载
     */
    public static String channelTag;
}

package com.brivevo.securesurf.ad.report;

import java.util.HashMap;

/**
 * 行为上报额外参数类
 * 用于构建上报中的额外参数集合
 */
public class ExtraParams {
    /**
     * 构建状态相关参数
     */
    public static HashMap<String, Object> buildStatusParams(boolean isAvailable, int availableCount) {
        HashMap<String, Object> params = new HashMap<>();
        
        // 是否可用：1是，2否
        // 2 encodes false rather than 0. For example, buildStatusParams(false, 3) gives {is_a=2,
        // a_c=3}.
        params.put("is_a", isAvailable ? 1 : 2);
        
        // 数量
        params.put("a_c", availableCount);
                
        return params;
    }

    /**
     * 构建网络相关参数
     */
    public static HashMap<String, Object> buildNetworkParams(String viaIp, String region, int cost, boolean isTimeout) {
        HashMap<String, Object> params = new HashMap<>();
        
        // IP地址
        params.put("ip", viaIp);
        
        // 地区
        params.put("rg", region);
        
        // 耗时
        params.put("cost", cost);
        
        // 是否超时：1是，2否
        // This uses the same 1/2 encoding as is_a. isTimeout=true gives t_out=1.
        params.put("t_out", isTimeout ? 1 : 2);
        
        return params;
    }
}

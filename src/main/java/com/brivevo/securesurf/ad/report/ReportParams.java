package com.brivevo.securesurf.ad.report;

import java.util.HashMap;

/**
 * 广告行为上报参数类
 * 用于构建广告行为报告的参数集合
 */
public class ReportParams {

    /**
     * 构建广告行为参数集合
     * 
     * 参数说明：
     * - action: 行为类型
     *   1: 开始加载
     *   2: 加载结束
     * - type: 广告类型
     *   1: 插播广告
     *   2: 激励视频广告
     * - result: 行为结果
     *   0: 无结果
     *   1: 成功
     *   2: 失败
     * - err: 错误码字符串
     * 
     * @param action 行为类型
     * @param type 广告类型
     * @param result 行为结果
     * @param err 错误码字符串
     * @return 行为参数集合
     */
    public static HashMap<String, Object> buildActionParams(int action, int type, int result, String err) {
        // Values are boxed Integers, and err is kept as a String. For example, a failed
        // interstitial load produces {action=2, type=1, result=2, err="1005"}.
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", action);
        params.put("type", type);
        params.put("result", result);
        params.put("err", err);
        return params;
    }
}

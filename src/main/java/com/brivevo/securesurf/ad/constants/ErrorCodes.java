/*
 * Defines the app's own ad error codes, 1000 to 1008, and normalizeErrorCode, which keeps a code
 * only when it is one of the specific ones and folds everything else into UNKNOWN.
 */
package com.brivevo.securesurf.ad.constants;

/**
 * 广告错误码定义类
 * 定义广告加载过程中可能出现的各种错误码
 */
public class ErrorCodes {
    /**
     * 未知错误
     * 不属于下列内部错误码时使用的兜底错误码
     */
    public static final int UNKNOWN = 1000;
    
    /**
     * 网络错误
     * 由AdMob错误码2映射
     */
    public static final int NETWORK_ERROR = 1001;

    /**
     * 已在加载中
     * 表示该位置的广告正在加载中
     */
    public static final int ALREADY_LOADING = 1002;

    /**
     * 内部错误
     * 由AdMob错误码0映射
     */
    public static final int INTERNAL_ERROR = 1003;
    
    /**
     * 无效请求
     * 由AdMob错误码1映射
     */
    public static final int INVALID_REQUEST = 1004;
    
    /**
     * 无广告填充
     * 由AdMob错误码3映射
     */
    public static final int NO_FILL = 1005;
    
    /**
     * 请求ID不匹配
     * 由AdMob错误码10映射
     */
    public static final int REQUEST_ID_MISMATCH = 1006;
    
    /**
     * 中介无填充
     * 由AdMob错误码9映射
     */
    public static final int MEDIATION_NO_FILL = 1007;
    
    /**
     * 缺少应用ID
     * 由AdMob错误码8映射
     */
    public static final int APP_ID_MISSING = 1008;

    /**
     * 错误码规范化方法
     * 如果错误码是应用内定义的错误码，则直接返回，否则返回UNKNOWN错误码
     * 
     * @param errCode 原始错误码
     * @return 规范化后的应用内错误码
     */
    public static int normalizeErrorCode(int errCode) {
        // Only the app's codes pass through; raw AdMob codes do not. For example,
        // normalizeErrorCode(1005) returns 1005, while normalizeErrorCode(3), the raw AdMob
        // no-fill code, returns 1000.
        switch (errCode) {
            case NETWORK_ERROR:
            case ALREADY_LOADING:
            case INTERNAL_ERROR:
            case INVALID_REQUEST:
            case NO_FILL:
            case REQUEST_ID_MISMATCH:
            case MEDIATION_NO_FILL:
            case APP_ID_MISSING:
                return errCode;
            default:
                // UNKNOWN itself also lands here, so normalising 1000 gives 1000.
                return ErrorCodes.UNKNOWN;
        }
    }
}

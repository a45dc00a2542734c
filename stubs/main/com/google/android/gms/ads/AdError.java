// Stand-in for com.google.android.gms.ads.AdError of the Google Mobile Ads SDK (not served here).
package com.google.android.gms.ads;

/**
 * An error from the ad service: a code, a message and the domain the code belongs to.
 */
public class AdError {

    private final int code;
    private final String message;
    /**
     * Unlike the SDK's AdError, no getDomain reads this.
     */
    private final String domain;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "AdError{code=" + code + ", message='" + message + "', domain='" + domain + "'}";
    }
}

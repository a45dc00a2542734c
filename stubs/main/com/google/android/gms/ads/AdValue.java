// Stand-in for com.google.android.gms.ads.AdValue of the Google Mobile Ads SDK (not served here).
package com.google.android.gms.ads;

/**
 * What an ad earned, handed to an {@link OnPaidEventListener}. The stand-in ad service never
 * pays, so no value is ever made.
 */
public final class AdValue {

    private final int precisionType;
    private final String currencyCode;
    private final long valueMicros;

    private AdValue(int precisionType, String currencyCode, long valueMicros) {
        this.precisionType = precisionType;
        this.currencyCode = currencyCode;
        this.valueMicros = valueMicros;
    }

    public int getPrecisionType() {
        return precisionType;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public long getValueMicros() {
        return valueMicros;
    }
}

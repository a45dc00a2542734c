// Stand-in for com.google.android.gms.ads.AdRequest of the Google Mobile Ads SDK (not served here).
package com.google.android.gms.ads;

/**
 * An ad request. The stand-in ad service needs nothing from it, so it carries no targeting.
 */
public class AdRequest {

    private AdRequest() {
    }

    /**
     * Builds an {@link AdRequest}.
     */
    public static class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

// Stand-in for com.google.android.gms.ads.OnPaidEventListener of the Google Mobile Ads SDK (not served here).
package com.google.android.gms.ads;

/**
 * Told when an ad earns money. The stand-in ad service never calls it.
 */
public interface OnPaidEventListener {

    void onPaidEvent(AdValue adValue);
}

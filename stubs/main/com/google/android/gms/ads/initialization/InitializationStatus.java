// Stand-in for com.google.android.gms.ads.initialization.InitializationStatus of the Google Mobile Ads SDK (not served here).
package com.google.android.gms.ads.initialization;

/**
 * The outcome of {@code MobileAds.initialize}. The stand-in has no mediation adapters to report
 * on, so it holds nothing.
 */
public interface InitializationStatus {
}

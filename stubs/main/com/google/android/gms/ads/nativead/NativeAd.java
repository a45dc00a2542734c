// Stand-in for com.google.android.gms.ads.nativead.NativeAd of the Google Mobile Ads SDK (not served here).
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

/**
 * A native ad's assets, for a NativeAdView to show. The stand-in has a public constructor so
 * that the host (a test, the launcher) can make one.
 */
public class NativeAd {

    /**
     * An image asset.
     */
    public static class Image {
        private final Drawable drawable;

        Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }

    /**
     * Only these four assets exist here, while the SDK's native ad has more.
     */
    private final String headline;
    private final String body;
    private final String callToAction;
    private final Image icon;

    /**
     * @param icon the icon drawable, or null for an ad without an icon
     */
    public NativeAd(String headline, String body, String callToAction, Drawable icon) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.icon = icon != null ? new Image(icon) : null;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    /** The icon, or null when the ad has none. */
    public Image getIcon() {
        return icon;
    }
}

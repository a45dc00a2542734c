/*
 * Inflates a layout into a NativeAdView, fills the headline, body, call-to-action and icon views
 * from the NativeAd, registers them and returns the view. Subclasses reuse this binding with their
 * own layout.
 */
package com.brivevo.securesurf.admob.lib.nativead;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivevo.securesurf.R;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import io.flutter.plugins.googlemobileads.GoogleMobileAdsPlugin;

import java.util.Map;

/**
 * Native ad factory for the compact list-tile layout (icon, text, button in one row); binds headline, body, call to action and icon.
 */
public class TileNativeAdFactory implements GoogleMobileAdsPlugin.NativeAdFactory {
    private final Context context;
    private final int layout;

    public TileNativeAdFactory(Context context) {
        this(context, R.layout.native_ad_tile);
    }

    /** The other factories bind the same views from their own layout. */
    protected TileNativeAdFactory(Context context, int layout) {
        this.context = context;
        this.layout = layout;
    }

    @Override
    public NativeAdView createNativeAd(NativeAd nativeAd, Map<String, Object> customOptions) {
        // Any layout passed in must have a NativeAdView root with views ad_headline, ad_body,
        // ad_call_to_action and ad_icon, or the cast and setText calls fail.
        NativeAdView adView = (NativeAdView) LayoutInflater.from(context).inflate(layout, null);

        TextView headline = adView.findViewById(R.id.ad_headline);
        TextView body = adView.findViewById(R.id.ad_body);
        Button callToAction = adView.findViewById(R.id.ad_call_to_action);
        ImageView icon = adView.findViewById(R.id.ad_icon);

        headline.setText(nativeAd.getHeadline());
        body.setText(nativeAd.getBody());
        // With no call to action, the button keeps the layout's own text.
        if (nativeAd.getCallToAction() != null) {
            callToAction.setText(nativeAd.getCallToAction());
        }
        NativeAd.Image image = nativeAd.getIcon();
        if (image != null) {
            icon.setImageDrawable(image.getDrawable());
            icon.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the row closes up when there is no icon.
            icon.setVisibility(View.GONE);
        }

        adView.setHeadlineView(headline);
        adView.setBodyView(body);
        adView.setCallToActionView(callToAction);
        adView.setIconView(icon);
        // Called after the asset views are registered, so the SDK can attach them to this ad.
        adView.setNativeAd(nativeAd);
        return adView;
    }
}

package com.brivevo.securesurf.admob.lib.nativead;

import android.content.Context;

import com.brivevo.securesurf.R;

/**
 * Native ad factory for the dialog layout (centred icon, headline, body, button); binds headline, body, call to action and icon.
 */
public class PopupNativeAdFactory extends TileNativeAdFactory {

    public PopupNativeAdFactory(Context context) {
        // Only the layout differs; it must hold the same four view ids that the base class looks
        // up.
        super(context, R.layout.native_ad_popup);
    }
}

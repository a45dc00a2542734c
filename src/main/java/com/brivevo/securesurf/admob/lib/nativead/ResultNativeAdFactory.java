package com.brivevo.securesurf.admob.lib.nativead;

import android.content.Context;

import com.brivevo.securesurf.R;

/**
 * Native ad factory for the result-page layout (icon and headline, body, full-width button); binds headline, body, call to action and icon.
 */
public class ResultNativeAdFactory extends TileNativeAdFactory {

    public ResultNativeAdFactory(Context context) {
        // Only the layout differs; it must hold the same four view ids that the base class looks
        // up.
        super(context, R.layout.native_ad_result);
    }
}

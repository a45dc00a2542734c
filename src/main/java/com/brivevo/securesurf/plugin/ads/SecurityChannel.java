package com.brivevo.securesurf.plugin.ads;

import android.app.Activity;
import android.text.TextUtils;

import com.brivevo.securesurf.plugin.PluginBase;
import com.brivevo.securesurf.region.RegionGate;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Answers whether the device's region is blocked and whether the free trial still runs.
 */
public class SecurityChannel extends PluginBase {

    public SecurityChannel(BinaryMessenger messenger, String channelName, Activity activity) {
        super(messenger, channelName, activity);
    }

    @Override
    public void onMethodCall(MethodCall methodCall, final MethodChannel.Result result) {
        // TextUtils.equals tolerates a null method name, so such a call falls through to
        // notImplemented.
        if (TextUtils.equals(methodCall.method, "isRegionBlocked")) {
            // The region answer is read fresh on every call; nothing is cached here.
            result.success(RegionGate.isRegionBlocked(getContext()));
        } else if (TextUtils.equals(methodCall.method, "isInFreeTrial")) {
            // Only answers; nothing here ends or records the trial.
            result.success(RegionGate.isInFreeTrial());
        } else {
            // Unknown methods report "not handled" to Dart instead of sending a value.
            result.notImplemented();
        }
    }
}

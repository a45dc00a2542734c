package com.brivevo.securesurf.plugin.ads;

import android.app.Activity;
import android.text.TextUtils;

import com.brivevo.securesurf.core.device.VpnAppUtil;
import com.brivevo.securesurf.plugin.PluginBase;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;

/**
 * Reads and sets the apps that bypass the tunnel, as lists of package names.
 */
public class AppsBypassChannel extends PluginBase {

    public AppsBypassChannel(BinaryMessenger messenger, String channelName, Activity activity) {
        super(messenger, channelName, activity);
    }

    @Override
    public void onMethodCall(MethodCall methodCall, final MethodChannel.Result result) {
        // Only these two method names are handled. Any other gets notImplemented, which the Dart
        // side sees as a MissingPluginException.
        if (TextUtils.equals(methodCall.method, "getBypassApps")) {
            result.success(VpnAppUtil.getDisallowedApps(getContext()));
        } else if (TextUtils.equals(methodCall.method, "setBypassApps")) {
            List<String> apps = methodCall.argument("apps");
            // A missing list clears the bypass apps (VpnAppUtil stores it as empty).
            VpnAppUtil.setDisallowedApps(getContext(), apps);
            result.success(true);
        } else {
            result.notImplemented();
        }
    }
}

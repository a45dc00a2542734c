package com.brivevo.securesurf.plugin.ads;

import com.brivevo.securesurf.common.DelayedRunner;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands analytics events to the Dart side, which logs them.
 */
public class FirebaseAnalyticsChannel {
    private final MethodChannel channel;

    public FirebaseAnalyticsChannel(BinaryMessenger messenger, String name) {
        channel = new MethodChannel(messenger, name);
    }

    /**
     * Invokes "logEvent" {name, parameters} on the main thread, as channels require.
     */
    public void logEvent(String name, Map<String, Object> params) {
        // params is passed as given. Null params go as a null "parameters".
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("name", name);
        arguments.put("parameters", params);
        // No result callback is given, so the Dart side's reply or failure is not observed.
        DelayedRunner.runOnMainThread(() -> channel.invokeMethod("logEvent", arguments));
    }
}

package com.brivevo.securesurf.plugin.ads;

import android.app.Activity;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;

/**
 * Event channel asking the Dart side to start the connection again (VPN permission granted, or
 * the connect ad failed).
 */
public class RestartEventChannel implements EventChannel.StreamHandler {
    /**
     * Null whenever the Dart side is not listening; only onListen and onCancel set or clear it.
     */
    private EventChannel.EventSink sink;

    public RestartEventChannel(BinaryMessenger messenger, String name, Activity activity) {
        // Registering this handler makes Flutter call onListen when Dart subscribes and onCancel
        // when it stops.
        new EventChannel(messenger, name).setStreamHandler(this);
    }

    /**
     * Dropped when the Dart side is not listening.
     */
    public void sendRestartEvent() {
        if (sink != null) {
            // The event carries no data; 1 only marks that a restart is asked for.
            sink.success(1);
        }
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        sink = events;
    }

    @Override
    public void onCancel(Object arguments) {
        sink = null;
    }
}

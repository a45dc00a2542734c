package com.brivevo.securesurf.plugin.ads;

import android.app.Activity;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;

/**
 * Event channel telling the Dart side why the app was opened (launch event codes).
 */
public class LaunchEventChannel implements EventChannel.StreamHandler {
    private EventChannel.EventSink sink;

    public LaunchEventChannel(BinaryMessenger messenger, String name, Activity activity) {
        new EventChannel(messenger, name).setStreamHandler(this);
    }

    /**
     * Dropped when the Dart side is not listening.
     */
    public void sendLaunchEvent(int event) {
        // sink.success must run on the main thread, so callers must send from there.
        if (sink != null) {
            sink.success(event);
        }
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        // Events sent before onListen are not buffered. Only the latest listener's sink receives
        // them.
        sink = events;
    }

    @Override
    public void onCancel(Object arguments) {
        sink = null;
    }
}

package com.brivevo.securesurf.plugin;

import android.app.Activity;
import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

/**
 * Base of the method channels: creates the channel on the given name and handles its calls
 * itself; subclasses implement onMethodCall.
 */
public abstract class PluginBase implements MethodChannel.MethodCallHandler {
    private final MethodChannel channel;
    private final Activity activity;

    public PluginBase(BinaryMessenger messenger, String channelName, Activity activity) {
        this.activity = activity;
        channel = new MethodChannel(messenger, channelName);
        // Setting the handler replaces any handler set earlier on this channel name on the same
        // messenger.
        channel.setMethodCallHandler(this);
    }

    public MethodChannel getChannel() {
        return channel;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * The activity itself: callers also start activities with it (the app store), which an
     * application context cannot do without FLAG_ACTIVITY_NEW_TASK.
     */
    public Context getContext() {
        return activity;
    }

    /**
     * Detaches this handler; calls on the channel then go unanswered.
     */
    public void release() {
        channel.setMethodCallHandler(null);
    }
}

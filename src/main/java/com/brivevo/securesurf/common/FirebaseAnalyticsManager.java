package com.brivevo.securesurf.common;

import com.brivevo.securesurf.plugin.ads.FirebaseAnalyticsChannel;

import java.util.Map;

/**
 * Singleton that hands analytics events to the Dart side through FirebaseAnalyticsChannel; events
 * are dropped while no channel is set.
 */
public class FirebaseAnalyticsManager {
    private static final FirebaseAnalyticsManager INSTANCE = new FirebaseAnalyticsManager();

    public volatile FirebaseAnalyticsChannel channel;

    private FirebaseAnalyticsManager() {
    }

    public static FirebaseAnalyticsManager getInstance() {
        return INSTANCE;
    }

    public void setChannel(FirebaseAnalyticsChannel channel) {
        this.channel = channel;
    }

    /**
     * After this, events are dropped until setChannel() is called again.
     */
    public void release() {
        channel = null;
    }

    public void logEvent(String name, Map<String, Object> params) {
        // Read once, so a release() between the check and the call cannot cause a null
        // dereference.
        FirebaseAnalyticsChannel current = channel;
        if (current != null) {
            current.logEvent(name, params);
        }
    }
}

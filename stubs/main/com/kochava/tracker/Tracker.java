// Stand-in for com.kochava.tracker.Tracker of the Kochava tracker SDK (attribution service, not served here).
package com.kochava.tracker;

import android.content.Context;
import android.util.Log;

/**
 * The attribution tracker. Starting it only keeps the app GUID and logs it; nothing is sent.
 */
public final class Tracker {

    private static final String TAG = "KVA/Tracker";
    private static final Tracker INSTANCE = new Tracker();

    private String appGuid;

    private Tracker() {
    }

    public static Tracker getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the tracker for the app GUID.
     */
    public synchronized void startWithAppGuid(Context context, String appGuid) {
        this.appGuid = appGuid;
        Log.i(TAG, "startWithAppGuid: started with " + appGuid + " (stand-in: nothing is sent)");
    }
}

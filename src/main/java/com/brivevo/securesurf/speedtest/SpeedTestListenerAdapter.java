/*
 * Turns speed test callbacks into maps and sends each to Dart as a "callListener" call on the UI
 * thread. One result map is shared by all callbacks and keeps its keys, so later events still
 * carry earlier fields; for example, a completion event still holds the last "percent".
 */
package com.brivevo.securesurf.speedtest;

import java.util.HashMap;
import java.util.Map;

class SpeedTestListenerAdapter implements SpeedTestCallback {

    final InternetSpeedTestChannel channelOwner;
    final Map resultMap;

    SpeedTestListenerAdapter(InternetSpeedTestChannel channelOwner, Map resultMap) {
        this.channelOwner = channelOwner;
        this.resultMap = resultMap;
    }

    @Override
    public void onProgress(int percent, Double rate) {
        resultMap.put("percent", percent);
        resultMap.put("transferRate", rate);
        // The ordinal is what Dart sees: COMPLETE 0, ERROR 1, PROGRESS 2, so reordering the enum
        // changes the protocol.
        resultMap.put("type", SpeedTestEvent.PROGRESS.ordinal());
        // A copy is needed because the shared map may change again before the posted Runnable
        // runs, and the copy keeps this event's values.
        final Map event = new HashMap(resultMap);
        channelOwner.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Forward speed test progress to Dart layer via method channel
                channelOwner.getChannel().invokeMethod("callListener", event);
            }
        });
    }

    @Override
    public void onError(String speedTestError, String errorMessage) {
        resultMap.put("speedTestError", speedTestError);
        resultMap.put("errorMessage", errorMessage);
        resultMap.put("type", SpeedTestEvent.ERROR.ordinal());
        final Map event = new HashMap(resultMap);
        channelOwner.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Forward speed test error to Dart layer via method channel
                channelOwner.getChannel().invokeMethod("callListener", event);
            }
        });
    }

    @Override
    public void onComplete(Double rate) {
        resultMap.put("transferRate", rate);
        resultMap.put("type", SpeedTestEvent.COMPLETE.ordinal());
        final Map event = new HashMap(resultMap);
        channelOwner.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Forward speed test completion to Dart layer via method channel
                channelOwner.getChannel().invokeMethod("callListener", event);
            }
        });
    }

}

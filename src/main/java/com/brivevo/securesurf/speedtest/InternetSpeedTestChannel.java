/*
 * Runs internet download or upload speed tests for Dart over a method channel. startListening
 * checks the arguments and replaces any running test with the same id. It then attaches a
 * jspeedtest listener that passes progress, completion and errors to a SpeedTestListenerAdapter,
 * and starts the transfer on its own thread. The sockets map ties each running socket to its id so
 * cancelListening can find it. Stopping clears a socket's listeners first, so a replaced or
 * cancelled test sends nothing more.
 */
package com.brivevo.securesurf.speedtest;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import fr.bmartel.speedtest.SpeedTestReport;
import fr.bmartel.speedtest.SpeedTestSocket;
import fr.bmartel.speedtest.inter.ISpeedTestListener;
import fr.bmartel.speedtest.model.SpeedTestError;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Method channel that runs internet download and upload speed tests with jspeedtest and reports
 * each test's progress to Dart ("callListener") through a SpeedTestListenerAdapter.
 */
public class InternetSpeedTestChannel implements MethodChannel.MethodCallHandler {
    private static final String TAG = "InternetSpeedTest";

    /**
     * Read by SpeedTestListenerAdapter to post its channel calls on the UI thread.
     */
    public final Activity activity;
    private final MethodChannel channel;
    /**
     * Running tests by the id Dart gave them.
     */
    private final Map<Integer, SpeedTestSocket> sockets = new ConcurrentHashMap<>();

    public InternetSpeedTestChannel(Activity activity, BinaryMessenger messenger, String name) {
        this.activity = activity;
        this.channel = new MethodChannel(messenger, name);
        this.channel.setMethodCallHandler(this);
    }

    public MethodChannel getChannel() {
        return channel;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "startListening":
                startListening(call, result);
                break;
            case "cancelListening":
                cancelListening(call, result);
                break;
            default:
                result.notImplemented();
        }
    }

    /**
     * Replies success(null) once the worker thread is started; the outcome of the test reaches
     * Dart only through the callback. The test type is checked first, so a null or unknown
     * testType gets the testType error even when id or url is also missing.
     */
    private void startListening(MethodCall call, MethodChannel.Result result) {
        Number idArg = call.argument("id");
        String testTypeArg = call.argument("testType");
        String url = call.argument("url");
        Number fileSizeArg = call.argument("fileSize");
        SpeedTestType testType;
        try {
            testType = SpeedTestType.valueOf(testTypeArg);
        } catch (Exception e) {
            result.error("invalid_argument", "unknown testType: " + testTypeArg, null);
            return;
        }
        if (idArg == null || url == null) {
            result.error("invalid_argument", "id and url are required", null);
            return;
        }
        int id = idArg.intValue();
        // A missing fileSize becomes 0; only uploads use it.
        int fileSize = fileSizeArg == null ? 0 : fileSizeArg.intValue();

        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("id", id);
        // The adapter is handed a map that already holds the test's id.
        SpeedTestCallback callback = new SpeedTestListenerAdapter(this, resultMap);

        SpeedTestSocket socket = new SpeedTestSocket();
        // put returns the socket a test with the same id still held; that older test is stopped
        // silently, so starting id 3 twice leaves only the second one running.
        SpeedTestSocket previous = sockets.put(id, socket);
        if (previous != null) {
            stop(previous);
        }
        socket.addSpeedTestListener(new ISpeedTestListener() {
            @Override
            public void onCompletion(SpeedTestReport report) {
                // The two-argument remove drops the entry only while it still maps to this socket,
                // so it cannot evict a newer test started under the same id.
                sockets.remove(id, socket);
                callback.onComplete(report.getTransferRateBit().doubleValue());
            }

            @Override
            public void onProgress(float percent, SpeedTestReport report) {
                // The percent is truncated, so 42.9 is sent as 42.
                callback.onProgress((int) percent, report.getTransferRateBit().doubleValue());
            }

            @Override
            public void onError(SpeedTestError speedTestError, String errorMessage) {
                sockets.remove(id, socket);
                callback.onError(speedTestError.name(), errorMessage);
            }
        });
        // The transfer starts on a thread named after the id, so the platform thread replies at
        // once. If the start throws, the test is reported as CONNECTION_ERROR with the exception's
        // message, or "null" when it has none.
        new Thread(() -> {
            try {
                if (testType == SpeedTestType.START_UPLOAD_TESTING) {
                    socket.startUpload(url, fileSize);
                } else {
                    socket.startDownload(url);
                }
            } catch (Exception e) {
                Log.w(TAG, "speed test " + id + " did not start", e);
                sockets.remove(id, socket);
                callback.onError(SpeedTestError.CONNECTION_ERROR.name(), String.valueOf(e.getMessage()));
            }
        }, "speed-test-" + id).start();
        result.success(null);
    }

    /**
     * A missing or unknown id still answers success. The entry is removed before stopping, so a
     * late completion of that socket finds nothing to remove.
     */
    private void cancelListening(MethodCall call, MethodChannel.Result result) {
        Number idArg = call.argument("id");
        SpeedTestSocket socket = idArg == null ? null : sockets.remove(idArg.intValue());
        if (socket != null) {
            stop(socket);
        }
        result.success(null);
    }

    /**
     * Stops a test without reporting it further; off the caller's thread, as stopping waits for
     * jspeedtest's executors.
     */
    private void stop(SpeedTestSocket socket) {
        // Listeners are cleared first, on the caller's thread, so nothing from the stopped test
        // reaches Dart while forceStopTask still runs.
        socket.clearListeners();
        new Thread(() -> {
            try {
                socket.forceStopTask();
            } catch (Exception e) {
                Log.w(TAG, "speed test stop failed", e);
            }
        }, "speed-test-stop").start();
    }
}

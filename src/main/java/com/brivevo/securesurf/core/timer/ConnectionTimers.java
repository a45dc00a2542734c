/*
 * Runs two countdowns for CoreService: a usage timer that spends a budget of seconds, and a fixed
 * ten-second timer that stops the VPN when it ends. The remaining budget is read from
 * KeyValueStore when the usage timer starts and written back on every tick; the default is 45
 * minutes. The usage timer raises notification states in a low-time window and at each 45-minute
 * mark, and on expiry stops the service and posts the usage-limit notice. It also stores or clears
 * a connected ad unit string.
 */
package com.brivevo.securesurf.core.timer;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;

import com.brivevo.securesurf.SkyCloakApp;
import com.brivevo.securesurf.common.DelayedRunner;
import com.brivevo.securesurf.core.CoreService;
import com.brivevo.securesurf.util.KeyValueStore;

public class ConnectionTimers {
    private static final String TAG = "CoreServiceConnected";
    private static final String KEY_CORE_PROCESS_FLUTTER_CONNECTED_AD_UNIT = "key_core_process_flutter_connected_ad_unit";
    private static final String KEY_CORE_PROCESS_FLUTTER_REMAINING_TIME_TOTAL_NEW = "key_core_process_flutter_remaining_time_total_new";
    private CoreService service;
    /**
     * Each start method cancels its previous timer first, so at most one of each runs.
     */
    private CountDownTimer remainingTimer = null, disconnectTimer = null;
    private boolean lowTimeWarned = false;

    public ConnectionTimers(CoreService service) {
        this.service = service;
    }

    public void cancelRemainingTimer() {
        if (remainingTimer != null) {
            remainingTimer.cancel();
            remainingTimer = null;
        }
    }

    public void cancelDisconnectTimer() {
        if (disconnectTimer != null) {
            disconnectTimer.cancel();
            disconnectTimer = null;
        }
    }

    public void clearConnectedAdUnit() {
        KeyValueStore.getInstance(SkyCloakApp.getInstance())
            .putString(false, KEY_CORE_PROCESS_FLUTTER_CONNECTED_AD_UNIT, "");
    }

    public void saveConnectedAdUnit(String adUnit) {
        // Null or empty values are ignored, leaving any stored unit in place.
        if (!TextUtils.isEmpty(adUnit))
            KeyValueStore.getInstance(SkyCloakApp.getInstance())
                .putString(false, KEY_CORE_PROCESS_FLUTTER_CONNECTED_AD_UNIT, adUnit);
    }

    public void startRemainingTimer() {
        cancelRemainingTimer();
        int totalRemainingTime = KeyValueStore.getInstance(SkyCloakApp.getInstance())
            .getInt(false, KEY_CORE_PROCESS_FLUTTER_REMAINING_TIME_TOTAL_NEW, 45 * 60);
        Log.e(TAG, "remaining time :" + totalRemainingTime);
        // Reset so the low-time warning can fire again for the new countdown.
        lowTimeWarned = false;
        remainingTimer = new CountDownTimer(totalRemainingTime * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 299,999 ms left counts as 299 seconds.
                long remainSeconds = millisUntilFinished / 1000;
                Log.d(TAG, "#### onTick:" + remainSeconds);
                KeyValueStore.getInstance(SkyCloakApp.getInstance())
                    .putLong(false, KEY_CORE_PROCESS_FLUTTER_REMAINING_TIME_TOTAL_NEW, remainSeconds);
                // warn only once while between 3 and 5 minutes remain
                if (remainSeconds <= 5 * 60 && remainSeconds > 3 * 60 && !lowTimeWarned) {
                    lowTimeWarned = true;
                    service.setNotificationState(100);
                }
                // Fires at every multiple of 2700 seconds left; with a 5400-second budget it
                // triggers when 2700 remain.
                if (remainSeconds != 0 && remainSeconds % (45 * 60) == 0) {
                    service.setNotificationState(200);
                }
            }

            @Override
            public void onFinish() {
                Log.e(TAG, "#### onFinish");
                KeyValueStore.getInstance(SkyCloakApp.getInstance())
                    .putInt(false, KEY_CORE_PROCESS_FLUTTER_REMAINING_TIME_TOTAL_NEW, 0);
                service.setNotificationState(-100);
                // After a delay of 150 the service is stopped and the usage-limit notification
                // posted.
                DelayedRunner.runDelayed(() -> {
                    service.requestStop(false);
                    if (service.getNotificationManager() != null) {
                        service.getNotificationManager().notifyUsageLimit();
                    }
                }, 150);
            }
        };
        remainingTimer.start();
    }

    public void startDisconnectTimer() {
        cancelDisconnectTimer();
        disconnectTimer = new CountDownTimer(10 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.d(TAG, "#### dis onTick:" + millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                Log.e(TAG, "#### dis onFinish");
                service.stopVpnIfConnected(false);
            }
        };
        disconnectTimer.start();
    }

    public void addRemainingTime(int seconds) {
        // Stopping the timer first keeps a tick from overwriting the stored value between the read
        // and the write.
        cancelRemainingTimer();
        int totalRemainingTime = KeyValueStore.getInstance(SkyCloakApp.getInstance())
            .getInt(false, KEY_CORE_PROCESS_FLUTTER_REMAINING_TIME_TOTAL_NEW, 45 * 60);
        KeyValueStore.getInstance(SkyCloakApp.getInstance())
            .putInt(false, KEY_CORE_PROCESS_FLUTTER_REMAINING_TIME_TOTAL_NEW, totalRemainingTime + seconds);
        startRemainingTimer();
    }
}

/*
 * Drives the service's status-bar notifications from the SharedViewModel's connection state. Two
 * builders on the channel_info channel are prepared once: an ongoing status notification posted
 * under id 1001, the same id startForegroundNotification uses, and a dismissible usage-limit
 * notice under id 1004. On each connection change the manager cancels the status notification when
 * disconnected, switches to live traffic text when connected, and otherwise shows a state label
 * with progress. Both notifications open the app's launch intent with a different key_extra_action
 * value.
 */
package com.brivevo.securesurf.core.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.lifecycle.Observer;

import com.brivevo.securesurf.R;
import com.brivevo.securesurf.client.service.bridge.viewmodel.SharedViewModel;
import com.brivevo.securesurf.common.AppLogger;
import com.brivevo.securesurf.config.StateChecks;
import com.brivevo.securesurf.core.CoreService;
import com.brivevo.securesurf.model.TrafficStats;
import com.brivevo.securesurf.util.AppInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ServiceNotificationManager {
    private static final String TAG = ServiceNotificationManager.class.getSimpleName();
    private CoreService service;
    private NotificationManager notificationManager;

    private NotificationCompat.Builder statusBuilder;
    private NotificationCompat.Builder limitBuilder;
    private SharedViewModel core;
    /**
     * Kept in a field so the same observer instance can be removed and re-added as the connection
     * state changes.
     */
    private Observer<TrafficStats> trafficListener = stats -> {
        updateTrafficNotification(stats.getDownload(), stats.getUpload());
    };

    public ServiceNotificationManager(CoreService s) {
        this.service = s;
        this.core = s.getStatsProvider();
        notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        statusBuilder = new NotificationCompat.Builder(service, "channel_info");
        statusBuilder.setSmallIcon(R.mipmap.ic_rocket);
        statusBuilder.setColor(Color.parseColor("#333333"));
        statusBuilder.setOngoing(true);
        statusBuilder.setAutoCancel(false);
        statusBuilder.setContentTitle(s.getResources().getString(R.string.common_app_name));
        limitBuilder = new NotificationCompat.Builder(service, "channel_info");
        limitBuilder.setSmallIcon(R.mipmap.ic_launcher);
        limitBuilder.setColor(Color.parseColor("#333333"));
        limitBuilder.setOngoing(false);
        limitBuilder.setAutoCancel(true);
        limitBuilder.setContentText(service.getString(R.string.core_service_use_limit));
        limitBuilder.setContentTitle(s.getResources().getString(R.string.common_app_name));

        Intent statusIntent = service.getPackageManager().getLaunchIntentForPackage(AppInfo.getInstance().getPackageName());
        Intent limitIntent = service.getPackageManager().getLaunchIntentForPackage(AppInfo.getInstance().getPackageName());
        // From Android 12 a PendingIntent must declare mutability, so FLAG_IMMUTABLE is used
        // there; older versions replace any earlier intent with FLAG_CANCEL_CURRENT.
        int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ?
            PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_CANCEL_CURRENT;
        // getLaunchIntentForPackage can return null, in which case the notification simply has no
        // tap action.
        if (statusIntent != null) {
            statusIntent.putExtra("key_extra_action", 4);
            // Request codes 2 and 3 keep the status and limit PendingIntents distinct even though
            // both wrap the launch intent.
            statusBuilder.setContentIntent(PendingIntent.getActivity(service, 2, statusIntent, flag));
        }
        if (limitIntent != null) {
            limitIntent.putExtra("key_extra_action", 5);
            limitBuilder.setContentIntent(PendingIntent.getActivity(service, 3, limitIntent, flag));
        }
        observeState();
    }

    private void observeState() {
        core.getConnectionInfo().observe(service, state -> {
            // Removing first ensures the traffic observer is attached at most once, and detached
            // whenever the state leaves connected.
            core.getTrafficStats().removeObserver(trafficListener);
            if (StateChecks.isDisconnected(state.getState())) {
                cancelNotification();
            } else if (StateChecks.isConnected(state.getState())) {
                core.getTrafficStats().observe(service, trafficListener);
            } else {
                // The progress value is passed as the subState argument, which the testing label
                // shows as a percentage.
                updateStateNotification(state.getState(), state.getProgress());
            }
        });
    }

    private Bitmap loadIconBitmap() {
        Bitmap icon = BitmapFactory.decodeResource(service.getResources(), R.mipmap.ic_launcher_notify);
        // Decoded and scaled to 128x128 on every update.
        icon = Bitmap.createScaledBitmap(icon, 128, 128, true);
        return icon;
    }

    private void updateTrafficNotification(long down, long up) {
        // Negative figures are ignored and the current text is left unchanged.
        if (down < 0 || up < 0) {
            return;
        }
        statusBuilder.setWhen(System.currentTimeMillis());
        Bitmap icon = loadIconBitmap();
        if (icon != null) {
            statusBuilder.setLargeIcon(icon);
        }

        // Bytes are shown in units of 1024 with two decimals, rounded half-up, upload first then
        // download: for example up 1536 gives 1.5 and down 1000 gives 0.98.
        statusBuilder.setContentText(service.getResources().getString(R.string.core_service_connection_info_notification_content,
            String.valueOf(new BigDecimal(up).divide(new BigDecimal(1024), 2, RoundingMode.HALF_UP).doubleValue()),
            String.valueOf(new BigDecimal(down).divide(new BigDecimal(1024), 2, RoundingMode.HALF_UP).doubleValue())));
        try {
            // Posting errors are logged rather than thrown to the caller.
            notificationManager.notify(1001, statusBuilder.build());
        } catch (Exception e) {
            AppLogger.error(TAG, "", e);
        }
    }

    private void updateStateNotification(int state, int subState) {
        statusBuilder.setWhen(System.currentTimeMillis());
        Bitmap icon = loadIconBitmap();
        if (icon != null) {
            statusBuilder.setLargeIcon(icon);
        }

        if (StateChecks.isDisconnected(state)) {
            statusBuilder.setContentText(service.getString(R.string.core_service_state_disconnected));
        } else if (StateChecks.isTesting(state)) {
            // For example progress 40 during testing reads as the testing label followed by "
            // 40%".
            statusBuilder.setContentText(service.getString(R.string.core_service_state_testing) + " " + subState + "%");
        } else if (StateChecks.isConnecting(state)) {
            statusBuilder.setContentText(service.getString(R.string.core_service_state_connecting));
        } else if (StateChecks.isConnected(state)) {
            statusBuilder.setContentText(service.getString(R.string.core_service_state_connected));
        } else if (StateChecks.isDisconnecting(state)) {
            statusBuilder.setContentText(service.getString(R.string.core_service_state_disconnecting));
        }
        try {
            notificationManager.notify(1001, statusBuilder.build());
        } catch (Exception e) {
            AppLogger.error("error", "", e);
        }
    }

    private void cancelNotification() {
        notificationManager.cancel(1001);
    }

    public void notifyUsageLimit() {
        limitBuilder.setWhen(System.currentTimeMillis());
        try {
            // Posted under its own id 1004 so it stays separate from the status notification and
            // can be cancelled alone by cancelUsageLimit.
            notificationManager.notify(1004, limitBuilder.build());
        } catch (Exception e) {
            AppLogger.error("error", "", e);
        }
    }

    public void startForegroundNotification() {
        try {
            // Uses id 1001, so later notify calls with that id update the foreground notification
            // itself.
            service.startForeground(1001, statusBuilder.build());
        } catch (Exception e) {
            AppLogger.error(TAG, "", e);
        }
    }

    public void stopForegroundNotification() {
        // true also removes the foreground notification.
        service.stopForeground(true);
    }

    public void cancelUsageLimit() {
        try {
            notificationManager.cancel(1004);
        } catch (Exception e) {
            AppLogger.error(TAG, "", e);
        }
    }
}

/*
 * Answers Flutter method-channel calls by method name. The answers cover app and device details,
 * install-referrer campaign fields, advertising state, a reachability check, an app-store launch
 * and a disconnect notification. Quick answers reply inline and return. platformInfo and
 * adPaidInfo build their map on a new thread started at the end, and checkConnectedAvailability
 * uses DelayedRunner's background runner. Every off-thread reply is posted back through
 * DelayedRunner.runOnMainThread, where Flutter expects results. The notification manager fetched
 * in the constructor is shared by showDisconnectNotify and cancelNotification, which both use
 * notification ID 1005.
 */
package com.brivevo.securesurf.plugin.ads;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.brivevo.securesurf.R;
import com.brivevo.securesurf.ad.util.AdConsent;
import com.brivevo.securesurf.plugin.PluginBase;
import com.brivevo.securesurf.referrer.InstallReferrerManager;
import com.brivevo.securesurf.referrer.data.ReferrerStats;
import com.brivevo.securesurf.tools.AppStoreLauncher;
import com.brivevo.securesurf.common.DelayedRunner;
import com.brivevo.securesurf.common.LocaleUtils;
import com.brivevo.securesurf.util.AppInfo;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginChannelHandler extends PluginBase {
    /**
     * The system notification service, looked up once in the constructor and used both to post and
     * to cancel the disconnect notification.
     */
    private android.app.NotificationManager notificationManager;
    public PluginChannelHandler(BinaryMessenger messenger, String channelName, Activity activity) {
        super(messenger, channelName, activity);
        notificationManager = (android.app.NotificationManager)activity.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
    }

    /**
     * Removes the notification posted by showDisconnectNotify, matched by the shared ID 1005. Any
     * exception from the manager is swallowed, so callers never see a failure.
     */
    public void cancelNotification() {
        try {
            notificationManager.cancel(1005);
        } catch (Exception e) {
        }
    }

    @Override
    public void onMethodCall(MethodCall methodCall, final MethodChannel.Result result) {
        // Only platformInfo and adPaidInfo assign this; every other branch returns before the
        // start call at the end of the method.
        Thread thread;
        if (TextUtils.equals(methodCall.method, "platformInfo")) {
            // Collects version, channel and package data from AppInfo, plus locale and SIM values
            // from LocaleUtils, off the main thread. It then replies with the map on the main
            // thread.
            thread = new Thread(() -> {
                Map<String, Object> platformMap = new HashMap<>();
                platformMap.put("versionName", AppInfo.getInstance().getVersionName());
                platformMap.put("versionCode", AppInfo.getInstance().getVersionCode());
                platformMap.put("cnl", AppInfo.getInstance().getChannel());
                platformMap.put("applicationId", AppInfo.getInstance().getPackageName());

                platformMap.put("did", LocaleUtils.getDeviceId(getContext()));
                platformMap.put("mcc", LocaleUtils.getMcc(getContext()));
                platformMap.put("mnc", LocaleUtils.getMnc(getContext()));
                platformMap.put("os_lang", LocaleUtils.getOsLang(getContext()));
                platformMap.put("os_country", LocaleUtils.getOsCountry(getContext()));
                platformMap.put("simCountryIso",LocaleUtils.getSimCountryIso(getContext()));
                platformMap.put("debug", AppInfo.getInstance().isDebugBuild());
                DelayedRunner.runOnMainThread(() -> result.success(platformMap));
            });
        } else if (TextUtils.equals(methodCall.method, "openAppStoreWithUrl")) {
            // Replies synchronously with whatever openAppStore reports for the url argument; a
            // missing argument is passed on as null.
            boolean opened = AppStoreLauncher.openAppStore(getContext(), methodCall.argument("url"));
            result.success(opened);
            return;
        } else if (TextUtils.equals(methodCall.method, "checkConnectedAvailability")) {
            // Runs the system ping command with five echo requests and waits for it to finish.
            // Exit code 0 replies true; any other code replies false.
            DelayedRunner.runInBackground(() -> {
                try {
                    Runtime runtime = Runtime.getRuntime();
                    Process ping = runtime.exec("ping -c 5 www.google.com");
                    int exitCode = ping.waitFor();
                    // Closes the process's streams once it has ended.
                    ping.destroy();
                    DelayedRunner.runOnMainThread(() -> result.success(exitCode == 0));
                } catch (Exception e) {
                    // A failure to start or wait on the process, including interruption, replies
                    // false rather than an error.
                    DelayedRunner.runOnMainThread(() -> result.success(Boolean.FALSE));
                    e.printStackTrace();
                }
            });
            return;
        } else if (TextUtils.equals(methodCall.method, "isFirstInstall")) {
            result.success(LocaleUtils.isFirstInstall(getContext()));
            return;
        } else if (TextUtils.equals(methodCall.method, "adPaidInfo")) {
            // Reads the stored install referrer as JSON and copies five campaign fields into a map
            // with camel-case keys for the reply.
            thread = new Thread(() -> {
                String referValue = InstallReferrerManager.getInstance().referrer;
                String ad_id = "";
                String campaign_id = "";
                String campaign_name = "";
                String campaign_group_id = "";
                String campaign_group_name = "";
                // An empty or null referrer skips parsing, so every field stays the empty string.
                // optString also yields "" for any absent key, so for {"ad_id":"7"} the reply has
                // adId "7" and the other four empty.
                if (!TextUtils.isEmpty(referValue)) {
                    try {
                        // Malformed JSON throws here and is ignored, which leaves all five fields
                        // empty.
                        JSONObject jObj = new JSONObject(referValue);
                        ad_id = jObj.optString("ad_id");
                        campaign_id = jObj.optString("campaign_id");
                        campaign_name = jObj.optString("campaign_name");
                        campaign_group_id = jObj.optString("campaign_group_id");
                        campaign_group_name = jObj.optString("campaign_group_name");
                    } catch (JSONException ignored) {
                    }
                }
                Map<String, Object> parameter = new HashMap<>();
                parameter.put("adId", ad_id);
                parameter.put("campaignId", campaign_id);
                parameter.put("campaignName", campaign_name);
                parameter.put("campaignGroupId", campaign_group_id);
                parameter.put("campaignGroupName", campaign_group_name);
                DelayedRunner.runOnMainThread(() -> result.success(parameter));
            });
        } else if (TextUtils.equals(methodCall.method, "isShowConnectedAd")) {
            result.success(AdConsent.showConnectedAd);
            return;
        } else if (TextUtils.equals(methodCall.method, "resetShowConnectedAd")) {
            AdConsent.resetShowConnectedAd();
            result.success(null);
            return;
        } else if (TextUtils.equals(methodCall.method, "isInstallReferUser")) {
            result.success(ReferrerStats.isInstallReferUser);
            return;
        } else if (TextUtils.equals(methodCall.method, "showDisconnectNotify")){
                // Builds an auto-cancelling, non-ongoing notification on the channel_important
                // channel, with a fixed English message and the app name as its title.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(getActivity(), "channel_important");
                builder.setSmallIcon(R.mipmap.ic_launcher);
                builder.setColor(Color.parseColor("#333333"));
                builder.setOngoing(false);
                builder.setAutoCancel(true);
                builder.setContentText("The VPN connection is unsuccessful, please retry");
                builder.setContentTitle(getActivity().getResources().getString(R.string.common_app_name));
                // getLaunchIntentForPackage returns null when the package has no launcher
                // activity; the notification is then shown without a tap action.
                Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(AppInfo.getInstance().getPackageName());
                if (intent != null) {
                    intent.putExtra("key_extra_action", 6);
                    int mode;
                    // From Android 12 (API S) a PendingIntent must declare its mutability, so
                    // FLAG_IMMUTABLE is used there. Older versions use FLAG_CANCEL_CURRENT, which
                    // replaces any earlier pending intent with the same request code 4.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        mode = PendingIntent.FLAG_IMMUTABLE;
                    } else {
                        mode = PendingIntent.FLAG_CANCEL_CURRENT;
                    }
                    PendingIntent clickIntent = PendingIntent.getActivity(getActivity(),
                            4,
                            intent, mode);
                    builder.setContentIntent(clickIntent);
                }
                // Posting under ID 1005 replaces any earlier disconnect notification. Errors are
                // swallowed so the caller still gets its empty-string reply.
                try {
                    notificationManager.notify(1005, builder.build());
                } catch (Exception e) {
                }
                result.success("");
                return;
        } else if (TextUtils.equals(methodCall.method, "cancelDisconnectNotify")) {
            cancelNotification();
            result.success("");
            return;
        } else {
            // Unknown methods answer notImplemented, so the caller is not left waiting.
            result.notImplemented();
            return;
        }
        // Starts the worker prepared by the platformInfo or adPaidInfo branch; each such call gets
        // its own new thread.
        thread.start();
    }
}

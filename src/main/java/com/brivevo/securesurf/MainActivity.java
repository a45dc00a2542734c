/*
 * Hosts the Flutter UI and links it to native code. configureFlutterEngine registers named native
 * ad layouts and opens platform channels on the engine's messenger, and it keeps the app, restart
 * and launch channels in fields for later use. Each launch intent, whether delivered to onCreate
 * or onNewIntent, carries an int action extra. That extra either forwards a launch code to Dart,
 * shows a toast and an ad, or starts the VPN permission flow, which may first wait for the device
 * to be unlocked. That flow always ends in onActivityResult with request code 1, and on success it
 * sends a restart event to Dart.
 */
package com.brivevo.securesurf;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivevo.securesurf.ad.AdmobCommonLib;
import com.brivevo.securesurf.ad.proxy.AdCallback;
import com.brivevo.securesurf.ad.util.AdConsent;
import com.brivevo.securesurf.ad.util.MainThreadExecutor;
import com.brivevo.securesurf.admob.lib.nativead.PopupNativeAdFactory;
import com.brivevo.securesurf.admob.lib.nativead.ResultNativeAdFactory;
import com.brivevo.securesurf.admob.lib.nativead.TileNativeAdFactory;
import com.brivevo.securesurf.common.ActivityLauncher;
import com.brivevo.securesurf.common.DelayedRunner;
import com.brivevo.securesurf.common.FirebaseAnalyticsManager;
import com.brivevo.securesurf.common.ToastUtil;
import com.brivevo.securesurf.plugin.ads.AdMethodChannelPlugin;
import com.brivevo.securesurf.plugin.ads.AppsBypassChannel;
import com.brivevo.securesurf.plugin.ads.ConnectedChannel;
import com.brivevo.securesurf.plugin.ads.ConnectedEventChannel;
import com.brivevo.securesurf.plugin.ads.ConnectedInfoEventChannel;
import com.brivevo.securesurf.plugin.ads.FirebaseAnalyticsChannel;
import com.brivevo.securesurf.plugin.ads.InstallRefChannel;
import com.brivevo.securesurf.plugin.ads.KvStoreChannel;
import com.brivevo.securesurf.plugin.ads.LaunchEventChannel;
import com.brivevo.securesurf.plugin.ads.OperateChannel;
import com.brivevo.securesurf.plugin.ads.PluginChannelHandler;
import com.brivevo.securesurf.plugin.ads.RestartEventChannel;
import com.brivevo.securesurf.plugin.ads.SecurityChannel;
import com.brivevo.securesurf.plugin.ads.SpeedTestChannelHandler;
import com.brivevo.securesurf.plugin.ads.StateEventChannel;
import com.brivevo.securesurf.referrer.channel.InstallRefReporter;
import com.brivevo.securesurf.speedtest.InternetSpeedTestChannel;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.GeneratedPluginRegistrant;
import io.flutter.plugins.googlemobileads.GoogleMobileAdsPlugin;

import java.lang.ref.WeakReference;

public class MainActivity extends FlutterActivity {
    private final static String TAG = MainActivity.class.getSimpleName();
    /**
     * Set in onCreate; readers must expect it to be null before then and to
     * yield null once the activity is collected.
     */
    public static WeakReference<Activity> activityRef = null;
    /**
     * Set in configureFlutterEngine; onResume uses it to cancel a notification and skips that
     * while it is still null.
     */
    private PluginChannelHandler appChannel;
    /**
     * Shared with OperateChannel and used by notifyRestartEvent, which does nothing while this is
     * null.
     */
    private RestartEventChannel restartEventChannel = null;
    /**
     * Used without a null check by handleLaunchIntent, so it must be set before any launch intent
     * is handled.
     */
    private LaunchEventChannel launchEventChannel = null;
    /**
     * Non-null only while a receiver is registered and waiting for the unlock broadcast;
     * unregisterUserPresentReceiver relies on this.
     */
    private BroadcastReceiver userPresentReceiver = null;

    /**
     * If the ad proxy reports false (no ad shown), a restart event is sent to Dart; if it reports
     * true, nothing more happens here.
     */
    private void showConnectToastAndAd() {
        ToastUtil.show(getApplicationContext(), "Please do not operate your phone until connected!");
        AdmobCommonLib.getCommonLibProxy().showAd(new AdCallback() {
            @Override
            public void onResult(boolean status) {
                if (status) {
                    return;
                }
                // Posting through MainThreadExecutor sends the event from the main thread,
                // whichever thread delivers the ad result.
                MainThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        notifyRestartEvent();
                    }
                });
            }
        });
    }

    // Call prepareVpn() after the phone is successfully unlocked.
    private void waitForUnlockThenPrepareVpn() {
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // A missing KeyguardManager counts as unlocked, so the VPN flow starts at once.
        boolean locked = km != null && km.inKeyguardRestrictedInputMode();

        if (locked) {
            // A receiver left from an earlier call is unregistered first, so only one waits for
            // the unlock. It unregisters itself before preparing, so a second unlock cannot start
            // another permission flow.
            unregisterUserPresentReceiver();
            userPresentReceiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    if (TextUtils.equals(intent.getAction(), Intent.ACTION_USER_PRESENT)) {
                        unregisterUserPresentReceiver();
                        prepareVpn();
                    }
                }
            };

            // No exported flag is passed; ACTION_USER_PRESENT is a system broadcast sent after the
            // user dismisses the keyguard.
            registerReceiver(userPresentReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
        } else {
            prepareVpn();
        }
    }

    private void unregisterUserPresentReceiver() {
        if (userPresentReceiver == null) {
            return;
        }

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the null check plus clearing the field makes repeated calls from onDestroy
        // or the receiver harmless.
        unregisterReceiver(userPresentReceiver);

        userPresentReceiver = null;
    }

    /**
     * Both outcomes end in onActivityResult with request code 1. If consent is needed, the system
     * result arrives through startForResult. If VpnService.prepare returns null, the app is
     * already prepared and RESULT_OK is passed in directly. The work is scheduled through
     * DelayedRunner with a delay argument of 100.
     */
    private void prepareVpn() {
        DelayedRunner.runDelayed(() -> {
            Intent intent;
            try {
                intent = VpnService.prepare(MainActivity.this);
            } catch (Exception e) {
                // Treat a failed prepare as a denied VPN permission.
                onActivityResult(1, Activity.RESULT_CANCELED, null);
                return;
            }
            if (intent != null) {
                // Request code 1 must match the code that onActivityResult checks.
                ActivityLauncher.startForResult(MainActivity.this, intent, 1);
            } else {
                onActivityResult(1, Activity.RESULT_OK, null);
            }
        }, 100);
    }

    /**
     * May return null before onCreate, and the reference may yield null after the activity is
     * collected.
     */
    public static WeakReference<Activity> getActivity() {
        return activityRef;
    }

    private void handleLaunchIntent(boolean isFirstLaunch) {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        // -1 is returned when the extra is absent; it matches no branch, so nothing happens.
        int action = intent.getIntExtra("key_extra_action", -1);

        // Actions 2, 3 and 4 forward 1, 2 and 3 to Dart, and action 5 forwards -100; action 1
        // starts the VPN flow and action 6 shows the toast and ad.
        if (action == 2) {
            launchEventChannel.sendLaunchEvent(1);
        } else if (action == 3) {
            launchEventChannel.sendLaunchEvent(2);
        } else if (action == 4) {
            launchEventChannel.sendLaunchEvent(3);
        } else if (action == 5) {
            launchEventChannel.sendLaunchEvent(-100);
        } else if (action == 1) {
            waitForUnlockThenPrepareVpn();
        } else if (action == 6) {
            showConnectToastAndAd();
        }
    }

    private void initAds() {
        AdConsent.requestConsent(this);
    }

    @Override
    public void cleanUpFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        super.cleanUpFlutterEngine(flutterEngine);

        GoogleMobileAdsPlugin.unregisterNativeAdFactory(flutterEngine, "listTile");
        GoogleMobileAdsPlugin.unregisterNativeAdFactory(flutterEngine, "homeBottomTile");
        GoogleMobileAdsPlugin.unregisterNativeAdFactory(flutterEngine, "speedUpBottomTile");
        GoogleMobileAdsPlugin.unregisterNativeAdFactory(flutterEngine, "speedUpResultBottom");
        GoogleMobileAdsPlugin.unregisterNativeAdFactory(flutterEngine, "speedTestBottomTile");
        GoogleMobileAdsPlugin.unregisterNativeAdFactory(flutterEngine, "speedTestResultBottom");
        GoogleMobileAdsPlugin.unregisterNativeAdFactory(flutterEngine, "summaryNative");
        GoogleMobileAdsPlugin.unregisterNativeAdFactory(flutterEngine, "connectedSuccessNative");
        GoogleMobileAdsPlugin.unregisterNativeAdFactory(flutterEngine, "disconnectNative");
        GoogleMobileAdsPlugin.unregisterNativeAdFactory(flutterEngine, "moreTimeNative");
    }

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        // Plugins are registered first because registerNativeAdFactory looks up the ads plugin
        // attached to this engine.
        GeneratedPluginRegistrant.registerWith(flutterEngine);
        // The string ids are the names Dart uses to request a layout; tile, result and popup
        // factories give three layout styles.
        GoogleMobileAdsPlugin.registerNativeAdFactory(flutterEngine, "listTile", new TileNativeAdFactory(getContext()));
        GoogleMobileAdsPlugin.registerNativeAdFactory(flutterEngine, "homeBottomTile", new TileNativeAdFactory(getContext()));
        GoogleMobileAdsPlugin.registerNativeAdFactory(flutterEngine, "speedUpBottomTile", new TileNativeAdFactory(getContext()));
        GoogleMobileAdsPlugin.registerNativeAdFactory(flutterEngine, "speedUpResultBottom", new ResultNativeAdFactory(getContext()));
        GoogleMobileAdsPlugin.registerNativeAdFactory(flutterEngine, "speedTestBottomTile", new TileNativeAdFactory(getContext()));
        GoogleMobileAdsPlugin.registerNativeAdFactory(flutterEngine, "speedTestResultBottom", new ResultNativeAdFactory(getContext()));
        GoogleMobileAdsPlugin.registerNativeAdFactory(flutterEngine, "summaryNative", new ResultNativeAdFactory(getContext()));
        GoogleMobileAdsPlugin.registerNativeAdFactory(flutterEngine, "connectedSuccessNative", new ResultNativeAdFactory(getContext()));
        GoogleMobileAdsPlugin.registerNativeAdFactory(flutterEngine, "disconnectNative", new PopupNativeAdFactory(getContext()));
        GoogleMobileAdsPlugin.registerNativeAdFactory(flutterEngine, "moreTimeNative", new PopupNativeAdFactory(getContext()));

        FirebaseAnalyticsChannel firebaseAnalyticsChannel = new FirebaseAnalyticsChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.brivevo.securesurf/firebase/analytics");
        // The analytics singleton keeps this channel until onDestroy calls release.
        FirebaseAnalyticsManager.getInstance().setChannel(firebaseAnalyticsChannel);
        Log.d(TAG, "FirebaseAnalyticsManager.getInstance().channel set:" + (FirebaseAnalyticsManager.getInstance().channel != null));

        InstallRefChannel installRefChannel = new InstallRefChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.brivevo.securesurf/install_ref");
        InstallRefReporter.getInstance().setChannel(installRefChannel);

        // Each channel name must match the one the Dart side opens; channels not kept in fields
        // stay reachable through their handlers on the messenger.
        appChannel = new PluginChannelHandler(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.brivevo.securesurf/app", this);
        // Platform channels
        new SecurityChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.brivevo.securesurf/security", this);
        new KvStoreChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.brivevo.securesurf/kv_store", this);
        new SpeedTestChannelHandler(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.brivevo.securesurf/core_service/connect_speed_test", this);
        new AppsBypassChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.brivevo.securesurf/core_service/apps_bypass", this);
        // Created before OperateChannel because that channel receives it.
        restartEventChannel = new RestartEventChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.brivevo.securesurf/core_service/operate/restart/event", this);
        new OperateChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.brivevo.securesurf/core_service/operate", this, restartEventChannel);
        new StateEventChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.brivevo.securesurf/core_service/state/event", this);
        // Stored for handleLaunchIntent, which runs in onCreate after super.onCreate has
        // configured the engine.
        launchEventChannel = new LaunchEventChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.brivevo.securesurf/core_service/state/event/launch/event", this);
        new ConnectedChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.brivevo.securesurf/core_service/connected", this);
        new ConnectedInfoEventChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.brivevo.securesurf/core_service/connected/info/event", this);
        new ConnectedEventChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.brivevo.securesurf/core_service/connected/event", this);
        new AdMethodChannelPlugin(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.brivevo.securesurf/vad", this);
        new InternetSpeedTestChannel(this, flutterEngine.getDartExecutor().getBinaryMessenger(), "com.brivevo.securesurf/internet_speed_test");

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only the VPN request code 1 is handled; the notification permission request uses code 0
        // and its result is not read here.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                notifyRestartEvent();
            } else {
                // Any non-OK code, including the cancel passed in when VpnService.prepare throws,
                // shows this hint instead of restarting.
                ToastUtil.show(getApplicationContext(), "Please tick 'I trust this application' or turn off 'Always-on VPN' on VPN settings");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so the engine and channels exist by the time the launch intent
        // is handled below.
        activityRef = new WeakReference<>(this);
        initAds();
        requestNotificationPermission();
        handleLaunchIntent(true);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before teardown keeps a later unlock from running prepareVpn on a
        // destroyed activity.
        unregisterUserPresentReceiver();

        super.onDestroy();
        // Releases the singletons that received channels in configureFlutterEngine.
        FirebaseAnalyticsManager.getInstance().release();
        InstallRefReporter.getInstance().release();
    }

    @Override
    protected void onNewIntent(@NonNull Intent intent) {
        // handleLaunchIntent reads getIntent(), so the new intent must be stored first or the old
        // action would run again.
        setIntent(intent);
        super.onNewIntent(intent);
        handleLaunchIntent(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ad code reads this static flag; onResume sets it back to true.
        AdMethodChannelPlugin.isAppForeground = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdMethodChannelPlugin.isAppForeground = true;
        if (appChannel != null) {
            appChannel.cancelNotification();
        }
    }

    private void requestNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions skip the
        // request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                // Request the permission.
                requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 0);
            }
        }
    }

    /**
     * Sends nothing if configureFlutterEngine has not yet created the restart channel.
     */
    private void notifyRestartEvent() {
        if (restartEventChannel == null) {
            return;
        }
        restartEventChannel.sendRestartEvent();
    }
}

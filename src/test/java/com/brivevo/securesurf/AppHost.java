package com.brivevo.securesurf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.VpnService;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.service.notification.StatusBarNotification;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivevo.securesurf.client.service.bridge.ConnectionInfoRepository;
import com.brivevo.securesurf.client.service.bridge.CoreStatusRepository;
import com.brivevo.securesurf.client.service.bridge.TrafficRepository;
import com.brivevo.securesurf.config.ServiceActions;
import com.brivevo.securesurf.core.CoreService;
import com.brivevo.securesurf.core.ServiceManager;
import com.brivevo.securesurf.shadow.ShadowVpnServiceBuilder;
import com.brivevo.securesurf.util.KeyValueStore;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.googlemobileads.GoogleMobileAdsPlugin;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The host's part that Robolectric leaves undone, for the launcher and the tests: the stand-in
 * executables as native libraries, one CoreService for started intents and the core binding,
 * activities the app starts handed to MainActivity as new intents, the VPN consent dialog, the
 * main looper (and Robolectric's clock) run alongside real time, the notifications shown, and
 * the Dart side's end of the channels, which keeps every message the app sends to Dart.
 */
public class AppHost {
    public final SkyCloakApp app;
    public final CoreService service;
    /**
     * Other threads add to this list while tests read it, so any loop over it must hold the list's
     * lock, as waitFor does.
     */
    public final List<String> dart = Collections.synchronizedList(new ArrayList<>());
    public ActivityController<MainActivity> activityController;
    public MainActivity activity;
    public BinaryMessenger.Default messenger;
    private final Consumer<String> out;
    private ShadowActivity.IntentForResult consentDialog;
    /**
     * Each started intent gets a new, growing start id, as Android gives them, beginning at 1.
     */
    private int startId;
    private int toasts;
    /**
     * The last tunnel printed; it is compared by identity, so each established tunnel is printed
     * once.
     */
    private ShadowVpnServiceBuilder shownTunnel;
    private Map<Integer, String> shownNotifications = new HashMap<>();

    public AppHost(Consumer<String> out) {
        this.out = out;
        // This runs before anything here touches those singletons, so nothing below gets the
        // previous test's instances.
        newProcess();
        app = (SkyCloakApp) RuntimeEnvironment.getApplication();
        app.getApplicationInfo().nativeLibraryDir = new File("stubs/bin").getAbsolutePath();
        // Until consent(true), prepare returns a consent intent, so the first connect asks for
        // consent.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.action.CONSENT"));
        service = Robolectric.buildService(CoreService.class).create().get();
        IBinder binder = service.onBind(new Intent(ServiceActions.coreServiceAction));
        // Binding to CoreService hands back this service's binder, so the bound and started paths
        // reach the same instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), binder);
    }

    /**
     * Robolectric gives each test a new Application in the same JVM, so the process-wide singletons
     * that hold the last one's store or binding are let go, as a new process starts without them.
     */
    private static void newProcess() {
        // Each class must have a static field named "instance"; if one lacks it, setup fails with
        // IllegalStateException.
        for (Class<?> type : new Class<?>[] {KeyValueStore.class, ServiceManager.class, ConnectionInfoRepository.class,
                CoreStatusRepository.class, TrafficRepository.class}) {
            try {
                Field instance = type.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Starts MainActivity with the launch intent, listens to every event channel it registers. */
    public MainActivity launch(Intent intent) {
        activityController = Robolectric.buildActivity(MainActivity.class, intent).create();
        activity = activityController.get();
        messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        // The listener is set before any listen call, so events sent as a stream subscribes are
        // recorded too.
        messenger.setDartListener(new BinaryMessenger.DartListener() {
            @Override
            public void onInvoke(String channel, MethodCall call, MethodChannel.Result result) {
                record("invoke " + channel + " " + call.method + " " + call.arguments);
            }

            @Override
            public void onEvent(String channel, String kind, Object value) {
                record("event " + channel + " " + kind + " " + value);
            }
        });
        // The loop runs over a copy, not the live set, while listen runs.
        for (String channel : new ArrayList<>(messenger.eventChannels())) {
            // Null arguments, as a Dart stream subscribed without arguments.
            messenger.listen(channel, null);
        }
        // The streams are listened to before start and resume, so events sent from those callbacks
        // are caught.
        activityController.start().resume();
        idle();
        return activity;
    }

    /** Calls a channel method as the Dart side does; the reply is recorded when it comes. */
    public void call(String channel, String method, Object arguments) {
        messenger.call(channel, method, arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply(channel + " " + method + " " + result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                reply(channel + " " + method + " error " + errorCode + ": " + errorMessage);
            }

            @Override
            public void notImplemented() {
                reply(channel + " " + method + " notImplemented");
            }
        });
        idle();
    }

    /** Installs an app (by package name) on the device, as one the tunnel can leave out. */
    public void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * What the google_mobile_ads plugin does when Dart asks for a native ad with that factoryId:
     * a NativeAd with these texts and a plain icon, whose view the factory of that id builds.
     */
    public void nativeAd(String factoryId, String headline, String body, String button) {
        NativeAd ad = new NativeAd(headline, body, button, new ColorDrawable(0xFF1E88E5));
        NativeAdView view = GoogleMobileAdsPlugin.createNativeAd(activity.getFlutterEngine(), factoryId, ad, null);
        // Null when no factory is registered under that id.
        if (view == null) {
            out.accept("-- native ad " + factoryId + ": nothing was built, no factory has that id");
            return;
        }
        ViewGroup.LayoutParams icon = view.getIconView().getLayoutParams();
        out.accept("-- native ad " + factoryId + ": " + ((TextView) view.getHeadlineView()).getText() + " / "
                + ((TextView) view.getBodyView()).getText() + " / " + ((TextView) view.getCallToActionView()).getText()
                + ", icon " + icon.width + "x" + icon.height);
    }

    /** Android takes the VPN away (turned off in the settings, or another VPN starts): onRevoke through the VPN binder. */
    public void revoke() throws RemoteException {
        Parcel data = Parcel.obtain();
        // The VpnService binder runs onRevoke for this transaction code; the parcel is empty and
        // no reply is read.
        service.onBind(new Intent(VpnService.SERVICE_INTERFACE)).transact(IBinder.LAST_CALL_TRANSACTION, data, null, 0);
        data.recycle();
        idle();
    }

    /** Approves or denies the VPN consent dialog: the open one, and later asks. */
    public void consent(boolean approve) {
        // Later prepare calls return null when approved (no dialog needed), or the consent intent
        // when denied.
        ShadowVpnService.setPrepareResult(approve ? null : new Intent("android.net.vpn.action.CONSENT"));
        // An ask still queued is taken up here first, so this answer goes to it.
        idle();
        if (consentDialog != null) {
            shadowOf(activity).receiveResult(consentDialog.intent, approve ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
            // This is cleared so a second consent call doesn't answer the same dialog again.
            consentDialog = null;
        }
        idle();
    }

    /** Runs the host for ms of real time, Robolectric's clock moving with it. */
    public void waitMs(long ms) {
        long last = System.currentTimeMillis();
        long end = last + ms;
        while (last < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Sleep clears the interrupt status and it is not set again; the wait just ends
                // early.
                return;
            }
            long now = System.currentTimeMillis();
            // The clock moves by the real time elapsed. If a 10 ms sleep took 13 ms, it moves 13
            // ms, so delayed work keeps pace with the real threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            idle();
        }
    }

    /** Waits until a message the Dart side got contains text; false when maxMs passes first. */
    public boolean waitFor(String text, long maxMs) {
        long end = System.currentTimeMillis() + maxMs;
        while (System.currentTimeMillis() < end) {
            synchronized (dart) {
                for (String line : dart) {
                    if (line.contains(text)) {
                        return true;
                    }
                }
            }
            // The main looper runs between checks; messages posted to it would never reach the
            // list otherwise.
            waitMs(50);
        }
        return false;
    }

    /** Runs what is due on the main looper and hands on what the app started. */
    public void idle() {
        // Posted work runs first, so the services and activities it starts are in the queues
        // below.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            service.onStartCommand(started, 0, ++startId);
        }
        // Only MainActivity intents are handed on; other started activities are taken off the
        // queue and dropped.
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            if (activityController != null && started.getComponent() != null
                    && started.getComponent().getClassName().equals(MainActivity.class.getName())) {
                activityController.newIntent(started);
            }
        }
        if (activity != null) {
            ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
            // Request code 1 is MainActivity's VPN consent; the notification permission ask is left.
            if (asked != null && asked.requestCode == 1) {
                consentDialog = asked;
                out.accept("-- the VPN consent dialog is open");
            }
        }
        // This runs what onStartCommand and newIntent posted.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowVpnServiceBuilder tunnel = ShadowVpnServiceBuilder.getLastEstablished();
        if (tunnel != null && tunnel != shownTunnel) {
            shownTunnel = tunnel;
            out.accept("-- tunnel established: addresses " + tunnel.getAddresses() + ", routes " + tunnel.getRoutes()
                    + ", dns " + tunnel.getDnsServers() + ", apps bypassing it " + tunnel.getDisallowedApplications());
        }
        // One line per toast shown since the last idle; only the latest toast's text can be read.
        while (toasts < ShadowToast.shownToastCount()) {
            toasts++;
            out.accept("-- toast: " + ShadowToast.getTextOfLatestToast());
        }
        showNotifications();
    }

    /** Prints each notification posted with a new title or text, and each one cancelled. */
    private void showNotifications() {
        // A new map each time: ids in the old map but not this one are the cancelled ones.
        Map<Integer, String> shown = new HashMap<>();
        for (StatusBarNotification posted : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()) {
            Bundle extras = posted.getNotification().extras;
            // A missing title or text prints as "null".
            String text = extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + extras.getCharSequence(Notification.EXTRA_TEXT);
            shown.put(posted.getId(), text);
            if (!text.equals(shownNotifications.get(posted.getId()))) {
                out.accept("-- notification " + posted.getId() + ": " + text);
            }
        }
        for (Integer id : shownNotifications.keySet()) {
            if (!shown.containsKey(id)) {
                out.accept("-- notification " + id + " cancelled");
            }
        }
        // After a cancel, the same id posted again with the same text is printed again.
        shownNotifications = shown;
    }

    /** As the engine does, a reply given off the main thread throws, and Dart never gets it. */
    private void reply(String line) {
        // A thread without a looper gets null here, which is not the main looper, so it throws
        // too.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Methods marked with @UiThread must be executed on the main thread.");
        }
        record("reply " + line);
    }

    /** Waits until no live thread has that name; false when maxMs passes first. */
    public static boolean threadsEnd(String name, long maxMs) throws InterruptedException {
        long end = System.currentTimeMillis() + maxMs;
        while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals(name) && t.isAlive())) {
            // False only when a thread with that name is still alive after maxMs.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(50);
        }
        return true;
    }

    private void record(String line) {
        dart.add(line);
        out.accept("<- " + line);
    }
}

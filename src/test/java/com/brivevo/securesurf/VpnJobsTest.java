/*
 * Exercises the core VPN service through its channels under P and its bound ICoreService
 * interface. It covers connect and stop, failed starts, the disconnect counter, revoke, the
 * remaining-time counter, bypass apps, listener replay and the countdown. setUp grants VPN consent
 * and opens a loopback listener that plays the server; the shadows record what the VpnService
 * builder establishes and stand in for per-uid traffic. Events reach the test as text lines in
 * host.dart, so the assertions match formatted state maps, with state 4 as connected and 6 as
 * stopped.
 */
package com.brivevo.securesurf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.brivevo.securesurf.common.DelayedRunner;
import com.brivevo.securesurf.config.ServiceActions;
import com.brivevo.securesurf.core.ICoreService;
import com.brivevo.securesurf.core.ICoreServiceConnectedCallback;
import com.brivevo.securesurf.core.ICoreServiceConnectedEventCallback;
import com.brivevo.securesurf.core.ICoreServiceStateCallback;
import com.brivevo.securesurf.core.timer.ConnectionTimers;
import com.brivevo.securesurf.shadow.ShadowUidTrafficStats;
import com.brivevo.securesurf.shadow.ShadowVpnServiceBuilder;
import com.brivevo.securesurf.util.KeyValueStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowVpnServiceBuilder.class, ShadowUidTrafficStats.class})
public class VpnJobsTest {
    private static final String P = "com.brivevo.securesurf/core_service/";
    private static final String STATE = "event " + P + "state/event success ";
    private static final String CONNECTED = STATE + "{subState=-1, progress=0, state=4}";
    private static final String STOPPED = STATE + "{subState=-1, progress=0, state=6}";
    // The launch event with value 2 follows a stop asked for through operate or a revoke; the
    // disconnect counter and failed starts never send it.
    private static final String BACK_AFTER_STOP = "event " + P + "state/event/launch/event success 2";
    private static final String REMAINING = "key_core_process_flutter_remaining_time_total_new";

    private ServerSocket server;
    private AppHost host;

    @Before
    public void setUp() throws IOException {
        // A loopback listener stands for an answering VPN server.
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        host = new AppHost(line -> { });
        host.launch(new Intent(host.app, MainActivity.class));
        host.consent(true);
    }

    @After
    public void tearDown() throws IOException {
        // The processes are stopped before the next test, whose ss-local takes the same port.
        host.service.requestStop(false);
        // Gives the stop time to end the processes, so port 8282 is free for the next test.
        host.waitMs(1500);
        server.close();
    }

    // Names derive from the port, e.g. port 5000 gives host h5000, address a5000 and adUnit
    // unit5000; groupId decides testing order.
    private String server(int port, String password, int groupId) {
        return "{\"host\":\"h" + port + "\",\"address\":\"a" + port + "\",\"serverIp\":\"127.0.0.1\",\"serverPort\":" + port
                + ",\"password\":\"" + password + "\",\"encryptMethod\":\"aes-256-gcm\",\"regionCode\":\"DE\",\"adUnit\":\"unit" + port
                + "\",\"groupId\":" + groupId + "}";
    }

    private void start(String... servers) {
        host.call(P + "operate", "start", Collections.singletonMap("detail", "{\"servers\":[" + String.join(",", servers) + "]}"));
    }

    private void connect() {
        // Port 1 in group 1 refuses on loopback, so the service must fall through to the live
        // listener in group 2.
        start(server(1, "pw", 1), server(server.getLocalPort(), "pw", 2));
        assertTrue(host.waitFor(CONNECTED, 20000));
    }

    // A 500 ms connect probe, true only when something is listening on the port.
    private static boolean accepts(int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", port), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private int storedRemaining() {
        // -1 means nothing is stored under the key yet.
        return KeyValueStore.getInstance(host.app).getInt(false, REMAINING, -1);
    }

    @Test
    public void connectsToTheFirstAvailableServerAndStops() throws Exception {
        connect();
        assertTrue(AppHost.threadsEnd("core-service-testing", 2000));
        // Before connecting, the service reports state 2 at progress 99 and then state 3.
        assertTrue(host.dart.contains(STATE + "{subState=-1, progress=99, state=2}"));
        assertTrue(host.dart.contains(STATE + "{subState=-1, progress=0, state=3}"));
        assertTrue(host.waitFor("event " + P + "state/event/launch/event success 1", 2000));
        assertTrue(host.waitFor("event " + P + "connected/info/event success {download=", 3000));
        host.call(P + "connected", "getConnectionInfo", null);
        assertTrue(host.waitFor("\"serverPort\":" + server.getLocalPort(), 2000));
        assertTrue(accepts(8282));
        // The connected server's ad unit is stored, and the stop resets it to the empty string.
        assertEquals("unit" + server.getLocalPort(), KeyValueStore.getInstance(host.app).getString(false, "key_core_process_flutter_connected_ad_unit", ""));
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(1001));
        // The tunnel gets one IPv4 /24 and one IPv6 /126 address.
        assertEquals(Arrays.asList("26.26.26.1/24", "fdfe:dcba:9876::1/126"), ShadowVpnServiceBuilder.getLastEstablished().getAddresses());

        // The service's callbacks get every state; the Dart side's LiveData may fold a short 5 into the 6 after it.
        List<Integer> states = Collections.synchronizedList(new ArrayList<>());
        // Binding directly bypasses the Dart-side folding, so every state change is recorded.
        ICoreService.Stub.asInterface(host.service.onBind(new Intent(ServiceActions.coreServiceAction)))
                .registerStateCallback(new ICoreServiceStateCallback.Stub() {
                    @Override
                    public void onStateChanged(int state, int subState, int progress) {
                        states.add(state);
                    }
                });
        host.call(P + "operate", "stop", null);
        assertTrue(host.waitFor(BACK_AFTER_STOP, 5000));
        assertTrue(host.waitFor(STOPPED, 1000));
        host.waitMs(1000);
        // From the first 5 on, exactly 5 then 6 arrive, with no later state.
        assertEquals(Arrays.asList(5, 6), states.subList(states.indexOf(5), states.size()));
        assertFalse(accepts(8282));
        assertEquals("", KeyValueStore.getInstance(host.app).getString(false, "key_core_process_flutter_connected_ad_unit", ""));
    }

    @Test
    public void eachNewListenerGetsTheCurrentStateAndEachUpdatesOwnValues() throws Exception {
        ICoreService core = ICoreService.Stub.asInterface(host.service.onBind(new Intent(ServiceActions.coreServiceAction)));
        // Set before any listener exists, so the later 200 events can only come from the replay
        // each new listener gets.
        host.service.setNotificationState(200);
        host.service.getStatsProvider().setTrafficStats(new com.brivevo.securesurf.model.TrafficStats(1, 2, 3, 4));
        host.idle();
        List<String> got = Collections.synchronizedList(new ArrayList<>());
        // The broadcasts wait on the shared worker until all listeners are in and both updates are made.
        CountDownLatch hold = new CountDownLatch(1);
        // Occupies the shared worker, so replays and broadcasts queue until hold is released after
        // all registrations and updates.
        DelayedRunner.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException ignored) {
            }
        });
        // Four of each kind of listener, each tagging what it hears with its index.
        for (int i = 0; i < 4; i++) {
            String n = i + " ";
            core.registerStateCallback(new ICoreServiceStateCallback.Stub() {
                @Override
                public void onStateChanged(int state, int subState, int progress) {
                    got.add("state " + n + state);
                }
            });
            core.registerEventCallback(new ICoreServiceConnectedEventCallback.Stub() {
                @Override
                public void onEvent(int state, String percent, String speed) {
                    got.add("event " + n + state + " " + percent);
                }
            });
            core.registerConnectedCallback(new ICoreServiceConnectedCallback.Stub() {
                @Override
                public void onStatsUpdated(long download, long upload, long totalDownload, long totalUpload) {
                    got.add("traffic " + n + download);
                }
            });
        }
        host.service.setNotificationState(100);
        host.service.showNotification(300, "DE", "127.0.0.1");
        hold.countDown();
        host.waitMs(500);
        for (int i = 0; i < 4; i++) {
            // Every listener must hear the current state 1, the replayed 200, the later 100 and
            // 300 with DE as percent, and download 1 from the stats.
            for (String s : new String[] {"state " + i + " 1", "event " + i + " 200 ", "event " + i + " 100 ", "event " + i + " 300 DE", "traffic " + i + " 1"}) {
                assertTrue(s + " in " + got, got.contains(s));
            }
        }
    }

    @Test
    public void failedStartsStopWithTheirCode() {
        // An empty server list stops with sub-state 2009.
        start();
        assertTrue(host.waitFor(STATE + "{subState=2009, progress=0, state=6}", 5000));
        // A live server with an empty password stops with 2003.
        start(server(server.getLocalPort(), "", 1));
        assertTrue(host.waitFor(STATE + "{subState=2003, progress=0, state=6}", 10000));
        // Both servers refuse, so testing takes time; the second start arrives during it.
        start(server(1, "pw", 1), server(2, "pw", 2));
        // A start that comes while servers are being tested is dropped.
        start(server(server.getLocalPort(), "pw", 1));
        // The run ends with 2010, and the second start never connects.
        assertTrue(host.waitFor(STATE + "{subState=2010, progress=0, state=6}", 15000));
        assertFalse(host.dart.contains(CONNECTED));
        assertFalse(host.dart.contains(BACK_AFTER_STOP));
    }

    @Test
    public void disconnectCounterAndRevokeStop() {
        connect();
        host.call(P + "operate", "disconnectCounter", null);
        // Nine seconds of main-looper time is not yet enough to stop; two more seconds stop the
        // session.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertFalse(host.dart.contains(STOPPED));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(host.waitFor(STOPPED, 5000));
        assertFalse(host.dart.contains(BACK_AFTER_STOP));

        host.dart.clear();
        connect();
        // A revoke stops the session like an explicit stop, including the launch event with value
        // 2.
        host.service.onRevoke();
        assertTrue(host.waitFor(BACK_AFTER_STOP, 5000));
        assertTrue(host.waitFor(STOPPED, 1000));
    }

    @Test
    public void updateCounterAddsTimeOnlyWhileConnected() {
        // Before any connection nothing is stored, so the call leaves the value at -1.
        host.call(P + "operate", "updateCounter", Collections.singletonMap("time", 600));
        assertEquals(-1, storedRemaining());
        connect();
        host.waitMs(1200);
        int before = storedRemaining();
        host.call(P + "operate", "updateCounter", Collections.singletonMap("time", 600));
        host.waitMs(1200);
        // 600 added while connected, less up to two one-second ticks during the 1200 ms wait,
        // gives at least 598 over before.
        assertTrue(storedRemaining() >= before + 598);
    }

    @Test
    public void bypassAppsAreLeftOutOfTheTunnel() {
        host.install("org.example.browser");
        // The app's own package is also sent; the reply order may be either, so both are accepted.
        host.call(P + "apps_bypass", "setBypassApps", Collections.singletonMap("apps", Arrays.asList("org.example.browser", "com.brivevo.securesurf")));
        host.call(P + "apps_bypass", "getBypassApps", null);
        assertTrue(host.dart.contains("reply " + P + "apps_bypass getBypassApps [org.example.browser, com.brivevo.securesurf]")
                || host.dart.contains("reply " + P + "apps_bypass getBypassApps [com.brivevo.securesurf, org.example.browser]"));
        connect();
        // Only the installed other app ends up among the tunnel's disallowed applications.
        assertEquals(Collections.singletonList("org.example.browser"), ShadowVpnServiceBuilder.getLastEstablished().getDisallowedApplications());
    }

    @Test
    public void countdownWarnsThenEndsTheSession() {
        String status = "event " + P + "connected/event success {state=";
        KeyValueStore.getInstance(host.app).putInt(false, REMAINING, 2702);
        // A timer set on the service directly, so the remaining count can be driven without a
        // connection.
        ConnectionTimers timers = new ConnectionTimers(host.service);
        timers.startRemainingTimer();
        // Starting from 2702 seconds, three seconds of looper time bring the 200 warning but not
        // the 100 one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(host.waitFor(status + "200", 2000));
        assertFalse(host.dart.contains(status + "100, percent=, speed=}"));

        KeyValueStore.getInstance(host.app).putInt(false, REMAINING, 302);
        timers.startRemainingTimer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Lets the work from the first second run before checking that 100 has not come yet.
        host.idle();
        assertFalse(host.dart.contains(status + "100, percent=, speed=}"));
        // After 302 and four seconds in all, the 100 warning arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(host.waitFor(status + "100", 2000));

        KeyValueStore.getInstance(host.app).putInt(false, REMAINING, 2);
        timers.startRemainingTimer();
        // In real time, as on a device, the Dart side's LiveData hands on -100 before the stop's -1 150 ms later.
        host.waitMs(3000);
        assertTrue(host.waitFor(status + "-100", 2000));
        // At the end the stored remaining time is 0 and notification 1004 is posted.
        assertEquals(0, storedRemaining());
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(1004));
    }
}

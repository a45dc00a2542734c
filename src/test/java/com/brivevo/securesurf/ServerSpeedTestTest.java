/*
 * Drives the connect_speed_test channel and ServerTester against loopback ports: one that accepts
 * connections and one with nothing listening. Each test launches MainActivity, sends server lists
 * as a JSON string under "detail", and checks the replies and events that AppHost records in
 * host.dart.
 */
package com.brivevo.securesurf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brivevo.securesurf.helper.ServerTester;
import com.brivevo.securesurf.model.VpnServer;
import com.brivevo.securesurf.model.ServerTestResult;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ServerSpeedTestTest {
    private static final String CH = "com.brivevo.securesurf/core_service/connect_speed_test";
    private AppHost host;
    private ServerSocket live;
    /**
     * A port that was just bound and then closed, so a connect to it is refused.
     */
    private int dead;

    @Before
    public void setUp() throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        // Never accepted, yet connects succeed because the kernel completes them into the backlog
        // of 50.
        live = new ServerSocket(0, 50, loopback);
        ServerSocket closed = new ServerSocket(0, 1, loopback);
        dead = closed.getLocalPort();
        closed.close();
        host = new AppHost(line -> { });
        host.launch(new Intent(host.app, MainActivity.class));
    }

    @After
    public void tearDown() throws Exception {
        live.close();
    }

    /**
     * Address becomes name plus ".example", which is the value a findBestVPNServer reply carries.
     */
    private static String server(String name, int port, int group) {
        return String.format("{\"host\":\"%s\",\"address\":\"%s.example\",\"serverIp\":\"127.0.0.1\","
                + "\"serverPort\":%d,\"groupId\":%d}", name, name, port, group);
    }

    private static Map<String, Object> detail(String... servers) {
        // The servers travel as one JSON string, not as a nested map.
        return Collections.singletonMap("detail", "{\"servers\":[" + String.join(",", servers) + "]}");
    }

    @Test
    public void connectSpeedTestLogsEachServerInGroupOrderThenTheCount() {
        // Listed 3, 1, 2: the groups are submitted 200 ms apart in ascending id order.
        host.call(CH, "connectSpeedTest", detail(server("a", live.getLocalPort(), 3),
                server("b", dead, 1), server("c", live.getLocalPort(), 2)));
        // a_c=2 matches the two servers, a and c, that are on the live port.
        assertTrue(host.waitFor("connect_available_result, parameters={a_c=2, is_a=1}", 5000));
        // Latencies vary from run to run, so each measured cost is rewritten to N before
        // comparing.
        String results = host.dart.stream().filter(l -> l.contains("connect_speed_result"))
                .map(l -> l.replaceAll(".*parameters=", "").replaceAll("cost=\\d+", "cost=N"))
                .collect(Collectors.joining(" "));
        // In group order 1, 2, 3 this is b, c, a. The dead server b has cost -1 and t_out=1, the
        // live ones have t_out=2, and ip carries the host name.
        assertEquals("{cost=-1, rg=b.example, ip=b, t_out=1}} {cost=N, rg=c.example, ip=c, t_out=2}} "
                + "{cost=N, rg=a.example, ip=a, t_out=2}}", results);

        // Text that is not JSON is answered with an error reply, not with events.
        host.call(CH, "connectSpeedTest", Collections.singletonMap("detail", "not json"));
        assertTrue(host.waitFor("reply " + CH + " connectSpeedTest error ", 2000));
    }

    @Test
    public void findBestVpnServerAnswersTheFirstAnsweringAddressOrEmpty() throws Exception {
        // b, in group 1, refuses, so the first answering server is a and the reply is its address.
        host.call(CH, "findBestVPNServer", detail(server("b", dead, 1), server("a", live.getLocalPort(), 2)));
        assertTrue(host.waitFor("reply " + CH + " findBestVPNServer a.example", 3000));
        host.dart.clear();
        host.call(CH, "findBestVPNServer", detail(server("b", dead, 1)));
        assertTrue(host.waitFor("reply " + CH + " findBestVPNServer ", 3000));
        // waitFor would also match a reply that has an address after the space, so the exact first
        // line proves the answer is empty.
        assertEquals("reply " + CH + " findBestVPNServer ", host.dart.get(0));
        // An empty list is answered like no available server, and no pacing thread is left behind.
        host.dart.clear();
        host.call(CH, "findBestVPNServer", detail());
        assertTrue(host.waitFor("reply " + CH + " findBestVPNServer ", 3000));
        assertTrue(AppHost.threadsEnd("connect-speed-testing-v3", 2000));
    }

    @Test
    public void networkAvailableAnswersTheActiveNetworkState() {
        // Robolectric's default active network is connected.
        host.call(CH, "networkAvailable", null);
        assertTrue(host.dart.contains("reply " + CH + " networkAvailable true"));
        shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI,
                        0, true, NetworkInfo.State.DISCONNECTED));
        host.call(CH, "networkAvailable", null);
        assertTrue(host.dart.contains("reply " + CH + " networkAvailable false"));
    }

    @Test
    public void serverTesterKeepsItsAvailabilityAndLatencyLimits() {
        Gson gson = new Gson();
        VpnServer up = gson.fromJson(server("a", live.getLocalPort(), 1), VpnServer.class);
        // The latency limit of 6000 allows any connect that succeeds, so the server is available
        // and its latency falls within that limit.
        ServerTestResult r = ServerTester.testServer(up, 1000, 6000);
        assertTrue(r.isAvailable() && r.getLatency() >= 0 && r.getLatency() <= 6000);
        // Connected, but slower than the limit: measured, not available.
        r = ServerTester.testServer(up, 1000, -1);
        assertTrue(!r.isAvailable() && r.getLatency() >= 0);
        // A refused port, port 0, port 65536 (out of range) and a server without serverIp all give
        // not available with latency -1.
        for (String json : new String[] {server("b", dead, 1), server("p", 0, 1), server("q", 65536, 1),
                "{\"serverPort\":" + live.getLocalPort() + "}"}) {
            r = ServerTester.testServer(gson.fromJson(json, VpnServer.class), 1000, 6000);
            assertFalse(json, r.isAvailable());
            assertEquals(json, -1, r.getLatency());
        }
    }
}

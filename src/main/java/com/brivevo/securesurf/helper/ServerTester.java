package com.brivevo.securesurf.helper;

import android.text.TextUtils;

import com.brivevo.securesurf.model.VpnServer;
import com.brivevo.securesurf.model.ServerTestResult;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Probes a server with a TCP connect to its serverIp and serverPort.
 */
public class ServerTester {

    /**
     * The server is available when the connect succeeds within timeoutMs and took at most
     * latencyLimitMs. The latency is the connect time in ms, or -1 when no connection was made.
     */
    public static ServerTestResult testServer(VpnServer server, int timeoutMs, int latencyLimitMs) {
        // Ports outside 1..65535 are rejected here, before InetSocketAddress would throw for an
        // out-of-range port.
        if (server == null || TextUtils.isEmpty(server.getServerIp()) || server.getServerPort() <= 0
                || server.getServerPort() > 65535) {
            return new ServerTestResult(server, false, -1);
        }
        // The constructor resolves the host here and may block on DNS. An unresolved name fails
        // without any connect.
        InetSocketAddress address = new InetSocketAddress(server.getServerIp(), server.getServerPort());
        if (address.isUnresolved()) {
            return new ServerTestResult(server, false, -1);
        }
        long latency;
        try (Socket socket = new Socket()) {
            // Only the connect is timed, with nanoTime. For example, 152 000 000 ns gives 152 ms.
            long begin = System.nanoTime();
            socket.connect(address, timeoutMs);
            latency = (System.nanoTime() - begin) / 1_000_000L;
        } catch (IOException e) {
            return new ServerTestResult(server, false, -1);
        }
        // A latency equal to the limit still counts as available. A slower connect keeps its
        // measured latency but is marked unavailable.
        return new ServerTestResult(server, latency <= latencyLimitMs, latency);
    }
}

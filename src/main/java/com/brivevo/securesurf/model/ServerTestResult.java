package com.brivevo.securesurf.model;

/**
 * The outcome of probing one server: whether it is available and the connect latency in
 * milliseconds (-1 when no connection was made).
 */
public class ServerTestResult {

    private final VpnServer server;
    private final boolean available;
    private final long latency;

    /**
     * In ServerTester, latency -1 always comes with available false. An unavailable result with a
     * real latency means the connect took longer than the limit.
     */
    public ServerTestResult(VpnServer server, boolean available, long latency) {
        this.server = server;
        this.available = available;
        this.latency = latency;
    }

    public VpnServer getServer() {
        return server;
    }

    public boolean isAvailable() {
        return available;
    }

    public long getLatency() {
        return latency;
    }
}

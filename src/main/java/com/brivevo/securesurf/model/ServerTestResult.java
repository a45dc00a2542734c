package com.brivevo.securesurf.model;

/**
 * The outcome of probing one server: whether it is available and the connect latency in
 * milliseconds (-1 when no connection was made).
 */
public class ServerTestResult {

    private final ConnectionInfo2 server;
    private final boolean available;
    private final long latency;

    public ServerTestResult(ConnectionInfo2 server, boolean available, long latency) {
        this.server = server;
        this.available = available;
        this.latency = latency;
    }

    public ConnectionInfo2 getServer() {
        return server;
    }

    public boolean isAvailable() {
        return available;
    }

    public long getLatency() {
        return latency;
    }
}

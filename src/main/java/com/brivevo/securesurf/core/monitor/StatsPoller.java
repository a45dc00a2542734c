package com.brivevo.securesurf.core.monitor;

import android.os.Process;

import com.brivevo.securesurf.core.CoreService;
import com.brivevo.securesurf.core.callback.ResultCallback;
import com.brivevo.securesurf.model.TrafficStats;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Once a second reads the app uid's byte counters and posts the per-second speeds and the totals
 * since start() to the service's shared view model. The callback is taken to match ProxyWatcher;
 * reading the counters has no failure to report.
 */
public class StatsPoller {

    private final CoreService service;
    private final int uid = Process.myUid();
    private ScheduledExecutorService executor;

    private long startRx;
    private long startTx;
    private long lastRx;
    private long lastTx;

    public StatsPoller(CoreService service, ResultCallback callback) {
        this.service = service;
    }

    public synchronized void start() {
        if (executor != null) {
            return;
        }
        // The baseline is read before scheduling, so the first poll's speed counts bytes since
        // start() rather than the uid's whole count.
        startRx = lastRx = readRx();
        startTx = lastTx = readTx();
        executor = Executors.newSingleThreadScheduledExecutor(r -> new Thread(r, "core-stats-poller"));
        // A fixed rate with a 1 s period, so each delta is one second's bytes. For example, rx of
        // 10 000 and then 12 500 gives a download of 2 500.
        executor.scheduleAtFixedRate(this::poll, 1, 1, TimeUnit.SECONDS);
    }

    public synchronized void shutdown() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    private void poll() {
        long rx = readRx();
        long tx = readTx();
        // Clamped at 0, because a counter that drops, such as one turning UNSUPPORTED and so read
        // as 0, would give a negative speed.
        long downSpeed = Math.max(0, rx - lastRx);
        long upSpeed = Math.max(0, tx - lastTx);
        lastRx = rx;
        lastTx = tx;
        service.getStatsProvider().setTrafficStats(new TrafficStats(downSpeed, upSpeed,
                Math.max(0, rx - startRx), Math.max(0, tx - startTx)));
    }

    private long readRx() {
        return counted(android.net.TrafficStats.getUidRxBytes(uid));
    }

    private long readTx() {
        return counted(android.net.TrafficStats.getUidTxBytes(uid));
    }

    /**
     * TrafficStats.UNSUPPORTED (-1) counts as 0.
     */
    private static long counted(long bytes) {
        return bytes == android.net.TrafficStats.UNSUPPORTED ? 0 : bytes;
    }
}

package com.brivevo.securesurf.core.monitor;

import com.brivevo.securesurf.common.AppLogger;
import com.brivevo.securesurf.config.ResultCodes;
import com.brivevo.securesurf.core.CoreService;
import com.brivevo.securesurf.core.callback.ResultCallback;
import com.brivevo.securesurf.core.ipc.ProxyPortProvider;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Every 3 s checks that the local SOCKS port accepts a TCP connection. When the port stops
 * accepting after having been up, it reports ResultCodes.code2001 to the callback, or logs it when
 * there is no callback. It reports again only after the port has come back up.
 */
public class ProxyWatcher {
    private static final String TAG = ProxyWatcher.class.getSimpleName();
    private static final long INTERVAL_MS = 3000;
    private static final int CONNECT_TIMEOUT_MS = 1000;

    private final ResultCallback callback;
    /**
     * The same port as CoreService's own ProxyPortProvider: its mode never changes, so every
     * instance gives the same port.
     */
    private final int port = new ProxyPortProvider().getPort();
    private ScheduledExecutorService executor;
    /**
     * Starts false, so a port that was never up is not reported. It is set only by check().
     */
    private boolean wasUp = false;

    public ProxyWatcher(CoreService service, ResultCallback callback) {
        this.callback = callback;
    }

    public synchronized void start() {
        if (executor != null) {
            return;
        }
        executor = Executors.newSingleThreadScheduledExecutor(r -> new Thread(r, "core-proxy-watcher"));
        // Fixed delay, so the next check starts 3 s after the last one ends. A connect that runs
        // to its 1 s timeout never overlaps the next check. The first check runs 3 s after
        // start().
        executor.scheduleWithFixedDelay(this::check, INTERVAL_MS, INTERVAL_MS, TimeUnit.MILLISECONDS);
    }

    public synchronized void shutdown() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    private void check() {
        boolean up = isAccepting();
        if (up) {
            wasUp = true;
            return;
        }
        // A failed check on a thread interrupted by shutdownNow() is not reported.
        if (!wasUp || Thread.currentThread().isInterrupted()) {
            return;
        }
        // Cleared before reporting, so the next report needs the port to come up again first.
        wasUp = false;
        String message = "local proxy 127.0.0.1:" + port + " stopped accepting connections";
        if (callback != null) {
            callback.onResult(ResultCodes.code2001, message);
        } else {
            AppLogger.error(TAG, message);
        }
    }

    private boolean isAccepting() {
        try (Socket socket = new Socket()) {
            // Any IOException, whether refused or timed out after 1 s, counts as not accepting.
            socket.connect(new InetSocketAddress("127.0.0.1", port), CONNECT_TIMEOUT_MS);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}

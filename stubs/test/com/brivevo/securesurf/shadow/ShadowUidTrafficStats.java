// Stand-in for the device's per-uid byte counters: a Robolectric shadow of android.net.TrafficStats
// (test scope). Robolectric answers UNSUPPORTED for every uid; this shadow gives the app's uid the
// bytes that the app's own TCP connections have received and sent, as iproute2's `ss` reports them
// for the sockets of this JVM and the processes it started (ss-local, tun2socks). While the
// counters are asked for, the sockets are looked at every 50 ms, and a socket that closes keeps
// the count `ss -E` gives for it then, so that totals do not go back.
package com.brivevo.securesurf.shadow;

import android.net.TrafficStats;
import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTrafficStats;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shadow of {@link TrafficStats}; use with {@code @Config(shadows = ShadowUidTrafficStats.class)}.
 * Any other uid stays UNSUPPORTED.
 */
@Implements(TrafficStats.class)
public class ShadowUidTrafficStats extends ShadowTrafficStats {

    private static final Pattern PID = Pattern.compile("pid=(\\d+)");
    private static final Pattern COOKIE = Pattern.compile(" sk:(\\w+)");
    private static final Pattern RECEIVED = Pattern.compile("bytes_received:(\\d+)");
    private static final Pattern ACKED = Pattern.compile("bytes_acked:(\\d+)");

    /** Each of the app's sockets seen, by its kernel cookie: its last bytes received and sent. */
    private static final Map<String, long[]> sockets = new ConcurrentHashMap<>();
    private static long lastAsked;
    private static Thread sampler;

    @Implementation
    protected static long getUidRxBytes(int uid) {
        return count(uid, 0);
    }

    @Implementation
    protected static long getUidTxBytes(int uid) {
        return count(uid, 1);
    }

    /**
     * Android counts all the uid's traffic, UDP included; here only TCP sockets that ss shows for
     * this JVM or its descendants count.
     */
    private static long count(int uid, int index) {
        if (uid != Process.myUid()) {
            return TrafficStats.UNSUPPORTED;
        }
        synchronized (ShadowUidTrafficStats.class) {
            lastAsked = System.currentTimeMillis();
            if (sampler == null) {
                try {
                    sample();
                } catch (IOException e) {
                    return TrafficStats.UNSUPPORTED;
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                sampler = new Thread(ShadowUidTrafficStats::sampleWhileAsked, "uid-traffic-sampler");
                sampler.setDaemon(true);
                sampler.start();
            }
        }
        long total = 0;
        for (long[] bytes : sockets.values()) {
            total += bytes[index];
        }
        return total;
    }

    /**
     * Samples, and takes closed sockets' last counts, until the counters have not been asked for in
     * 1.2 s (StatsPoller asks every second), so that no sampling outlasts the connection.
     */
    private static void sampleWhileAsked() {
        java.lang.Process closing = null;
        try {
            // stdbuf: ss writes each closed socket at once rather than when its buffer fills.
            closing = new ProcessBuilder("stdbuf", "-oL", "ss", "-E", "-tine").start();
            BufferedReader closed = new BufferedReader(new InputStreamReader(closing.getInputStream()));
            String closedSocket = null;
            while (true) {
                synchronized (ShadowUidTrafficStats.class) {
                    if (System.currentTimeMillis() - lastAsked > 1200) {
                        sampler = null;
                        return;
                    }
                }
                sample();
                closedSocket = read(closed, null, closedSocket);
                Thread.sleep(50);
            }
        } catch (IOException | InterruptedException e) {
            synchronized (ShadowUidTrafficStats.class) {
                sampler = null;
            }
        } finally {
            if (closing != null) {
                closing.destroy();
            }
        }
    }

    /** Keeps the counts of the open sockets that this JVM and the processes it started hold. */
    private static void sample() throws IOException, InterruptedException {
        Set<String> pids = new HashSet<>();
        pids.add(String.valueOf(ProcessHandle.current().pid()));
        ProcessHandle.current().descendants().forEach(p -> pids.add(String.valueOf(p.pid())));
        java.lang.Process ss = new ProcessBuilder("ss", "-tinpe").redirectErrorStream(true).start();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(ss.getInputStream()))) {
            read(reader, pids, null);
        }
        ss.waitFor();
    }

    /**
     * Reads ss's lines: a socket's line names its cookie (and with -p its processes), the indented
     * line after it holds its counters. With pids, reads to the end and keeps the sockets those
     * processes hold; without, reads what has come of the closed sockets and updates those kept.
     * Returns the socket whose counters come next, if any.
     */
    private static String read(BufferedReader reader, Set<String> pids, String socket) throws IOException {
        for (String line; (pids != null || reader.ready()) && (line = reader.readLine()) != null; ) {
            if (!line.startsWith("\t")) {
                Matcher cookie = COOKIE.matcher(line);
                socket = cookie.find() && (pids == null ? sockets.containsKey(cookie.group(1)) : heldBy(line, pids))
                        ? cookie.group(1) : null;
            } else if (socket != null) {
                // Bytes acknowledged, not bytes sent, stand for sent bytes here, so unacknowledged
                // data is not counted, unlike Android, which counts packets as they go out.
                sockets.put(socket, new long[] {value(RECEIVED, line), value(ACKED, line)});
            }
        }
        return socket;
    }

    private static boolean heldBy(String line, Set<String> pids) {
        for (Matcher pid = PID.matcher(line); pid.find(); ) {
            if (pids.contains(pid.group(1))) {
                return true;
            }
        }
        return false;
    }

    private static long value(Pattern field, String line) {
        Matcher matcher = field.matcher(line);
        return matcher.find() ? Long.parseLong(matcher.group(1)) : 0;
    }
}

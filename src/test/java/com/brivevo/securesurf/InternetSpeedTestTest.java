/*
 * Runs the internet_speed_test channel against a local JDK HttpServer. Each GET streams 2,000,000
 * bytes as 200 chunks of 10,000, paced for paths under /slow, and every request body is counted as
 * it is drained. Tests start a run with startListening and read the callListener messages from
 * host.dart, polling with waitMs until one holds the wanted key=value parts. One test covers
 * download, upload and a refused connection; the other cancels a slow download and checks that it
 * then goes quiet.
 */
package com.brivevo.securesurf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

@RunWith(RobolectricTestRunner.class)
public class InternetSpeedTestTest {
    private static final String CH = "com.brivevo.securesurf/internet_speed_test";
    /**
     * A cached pool gives each exchange its own thread, so a paced download does not hold up other
     * requests; tearDown shuts it down.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool();
    /**
     * This is the sum of request body bytes over all exchanges, and the upload test expects
     * exactly its fileSize here.
     */
    private final AtomicLong uploaded = new AtomicLong();
    /**
     * Released when an exchange throws, such as a write failing after the client drops the slow
     * download.
     */
    private final CountDownLatch slowBroken = new CountDownLatch(1);
    private HttpServer http;
    private String base;
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        // jspeedtest puts the full URL in the request line; HttpServer takes it.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 10);
        http.setExecutor(pool);
        http.createContext("/", ex -> {
            try (InputStream in = ex.getRequestBody(); OutputStream out = ex.getResponseBody()) {
                uploaded.addAndGet(in.transferTo(OutputStream.nullOutputStream()));
                boolean slow = ex.getRequestURI().getPath().startsWith("/slow");
                // Content length 2,000,000 matches the loop below, 200 writes of 10,000 bytes; -1
                // sends a response with no body for non-GET requests.
                ex.sendResponseHeaders(200, "GET".equals(ex.getRequestMethod()) ? 2_000_000 : -1);
                for (int i = 0; "GET".equals(ex.getRequestMethod()) && i < 200; i++) {
                    out.write(new byte[10_000]);
                    out.flush();
                    if (slow) {
                        // 200 chunks at 50 ms each take about 10 s, long enough for
                        // cancelListening to land mid-transfer.
                        Thread.sleep(50);
                    }
                }
            } catch (Exception e) {
                slowBroken.countDown();
            }
        });
        http.start();
        // The server was bound to port 0, so the system picked a free port and it is read back
        // here.
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        host = new AppHost(line -> { });
        host.launch(new Intent(host.app, MainActivity.class));
    }

    @After
    public void tearDown() {
        http.stop(0);
        pool.shutdownNow();
    }

    /**
     * The id is what ties later callListener messages to this run; fileSize is the upload size,
     * and downloads pass 0.
     */
    private void start(int id, String type, String url, int fileSize) {
        Map<String, Object> args = new HashMap<>();
        args.put("id", id);
        args.put("testType", type);
        args.put("url", url);
        args.put("fileSize", fileSize);
        host.call(CH, "startListening", args);
    }

    /** The callListener messages that hold all the parts. */
    private long count(String... parts) {
        // The lock on host.dart is held while streaming it, since messages arrive from the app's
        // threads.
        synchronized (host.dart) {
            return host.dart.stream().filter(line -> line.startsWith("invoke " + CH + " callListener ")
                    && Arrays.stream(parts).allMatch(line::contains)).count();
        }
    }

    /** Waits for a callListener message that holds all the parts. */
    private boolean event(long maxMs, String... parts) {
        // Checks every 50 ms and returns false once maxMs has passed without a match.
        for (long end = System.currentTimeMillis() + maxMs; count(parts) == 0; host.waitMs(50)) {
            if (System.currentTimeMillis() >= end) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void downloadUploadAndUnreachableSendTheirEventTypes() throws Exception {
        // Types are SpeedTestEvent ordinals: COMPLETE 0, ERROR 1, PROGRESS 2.
        start(1, "START_DOWNLOAD_TESTING", base + "/file.bin", 0);
        // The comma after each value keeps "id=1," from matching id=10 or "type=0," from matching
        // type=01.
        assertTrue(event(10000, "id=1,", "type=0,", "percent=100", "transferRate="));
        // Each message is the event it was sent for: one completion, after progress.
        assertEquals(1, count("id=1,", "type=0,"));
        assertTrue(count("id=1,", "type=2,") > 0);
        start(2, "START_UPLOAD_TESTING", base + "/upload", 500_000);
        assertTrue(event(10000, "id=2,", "type=0,", "transferRate="));
        // 500,000 bytes, the requested fileSize, must reach the server in full.
        assertEquals(500_000, uploaded.get());
        // Binding port 0 and closing the socket at once yields a port with no listener, so the
        // connection for id 3 is refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        start(3, "START_DOWNLOAD_TESTING", "http://127.0.0.1:" + closed.getLocalPort() + "/x", 0);
        assertTrue(event(5000, "id=3,", "type=1,", "speedTestError=CONNECTION_ERROR"));
    }

    @Test
    public void cancelListeningStopsARunningTest() throws Exception {
        start(4, "START_DOWNLOAD_TESTING", base + "/slow.bin", 0);
        // Waiting for a progress event makes the cancel land on a transfer already under way.
        assertTrue(event(5000, "id=4,", "type=2,"));
        host.call(CH, "cancelListening", Collections.singletonMap("id", 4));
        assertTrue(slowBroken.await(5, TimeUnit.SECONDS));
        host.waitMs(200);
        // After the server sees the broken stream and 200 ms pass, the message count must stay the
        // same for another 800 ms, with no completion.
        long seen = count("id=4,");
        host.waitMs(800);
        assertEquals(seen, count("id=4,"));
        assertEquals(0, count("id=4,", "type=0,"));
    }
}

/*
 * Tests VPN servers for Flutter callers. A JSON request is parsed into a server list on a new
 * thread, and each server is checked by a SpeedTestTask on a ten-thread pool. Servers are grouped
 * by group id, and a HandlerThread submits the groups in ascending id order, 200 ms apart, while
 * the caller thread takes finished results from a CompletionService in completion order.
 * connectSpeedTest waits for every result and logs them as analytics events; findBestVPNServer
 * stops at the first available server and replies with its address. Both then shut down the pool
 * and the HandlerThread.
 */
package com.brivevo.securesurf.plugin.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.brivevo.securesurf.model.VpnServer;
import com.brivevo.securesurf.model.ServerTestResult;
import com.brivevo.securesurf.core.exception.EmptyListException;
import com.brivevo.securesurf.plugin.PluginBase;
import com.brivevo.securesurf.ad.report.ExtraParams;
import com.brivevo.securesurf.common.AppLogger;
import com.brivevo.securesurf.common.DelayedRunner;
import com.brivevo.securesurf.common.FirebaseAnalyticsManager;
import com.brivevo.securesurf.tools.NetworkUtils;
import com.brivevo.securesurf.helper.ServerTester;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

public class SpeedTestChannelHandler extends PluginBase {
    private static final String TAG = SpeedTestChannelHandler.class.getSimpleName();

    public SpeedTestChannelHandler(BinaryMessenger messenger, String channelName, Activity activity) {
        super(messenger, channelName, activity);
    }

    /**
     * Buckets servers by getGroupId and keeps input order inside each bucket. For example, ids
     * [2,1,2] for servers a, b, c give {1:[b], 2:[a,c]}. An empty list gives an empty map.
     */
    private HashMap<Integer, List<VpnServer>> groupByKey(List<VpnServer> servers) {
        HashMap<Integer, List<VpnServer>> groupMap = new HashMap<>();
        for (int i = 0; i < servers.size(); i++) {
            VpnServer server = servers.get(i);
            int groupId = server.getGroupId();
            List<VpnServer> subServerList = groupMap.get(groupId);
            if (subServerList == null) {
                subServerList = new ArrayList<>();
                groupMap.put(groupId, subServerList);
            }
            subServerList.add(server);
        }
        return groupMap;
    }

    /**
     * Treats the work as cancelled when the current thread was interrupted or the pool has been
     * shut down. Thread.interrupted() also clears the interrupt flag, so a true result here
     * consumes the interrupt.
     */
    private boolean isCancelled(ExecutorService executorService) {
        if (Thread.interrupted()) {
            return true;
        }
        if (executorService.isShutdown()) {
            return true;
        }
        return false;
    }

    /**
     * Logs analytics on the main thread. Each result that has a server produces one
     * connect_speed_result event, with host, address, latency cut to int, and a failure flag set
     * when the server is unavailable. One connect_available_result summary follows. A null or
     * empty list logs nothing.
     */
    private void reportResults(List<ServerTestResult> results) {
        if (results == null || results.size() <= 0) {
            return;
        }

        DelayedRunner.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Counts available servers for the summary; three results with two available give
                // buildStatusParams(true, 2).
                int availableCount = 0;
                for (ServerTestResult r : results) {
                    // Null entries and results without a server are skipped; they count neither as
                    // available nor toward the events.
                    if (r == null) {
                        continue ;
                    }
                    VpnServer server = r.getServer();
                    if (server == null) {
                        continue ;
                    }
                    boolean isAvailable = r.isAvailable();
                    if (isAvailable) {
                        availableCount++;
                    }

                    HashMap<String, Object> params = ExtraParams.buildNetworkParams(server.getHost(),
                            server.getAddress(), (int)r.getLatency(), !isAvailable);
                    FirebaseAnalyticsManager.getInstance().logEvent("connect_speed_result", params);
                }

                // Report the result status
                HashMap<String, Object> params = ExtraParams.buildStatusParams(availableCount > 0, availableCount);

                FirebaseAnalyticsManager.getInstance().logEvent("connect_available_result", params);
            }
        });

    }

    /**
     * Schedules one delayed message per group on the HandlerThread, so groups reach the pool
     * staggered rather than all at once. For sorted ids [1,2,5] the delays are 0, 200 and 400 ms.
     * Returns without scheduling anything if already cancelled.
     */
    private void submitBatches(Handler handler, ExecutorService executorService,
                               CompletionService<ServerTestResult> completionService, List<VpnServer> servers) {
        if (isCancelled(executorService)) {
            return ;
        }

        HashMap<Integer, List<VpnServer>> groupMap = groupByKey(servers);
        ArrayList<Integer> keys = new ArrayList<>(groupMap.keySet());
        // Sorting makes lower group ids submit first, since HashMap key order is unspecified.
        Collections.sort(keys);

        int offset = 0;
        for (int key : keys) {
            handler.postDelayed(() -> {
                List<VpnServer> subList = groupMap.get(key);
                submitTasks(executorService, completionService, subList);
            }, offset++ * 200);
        }
    }

    /**
     * Quitting the HandlerThread drops batches still waiting in its queue, and shutdownNow then
     * interrupts running tests and blocks new submissions. A SecurityException from shutdownNow is
     * only printed.
     */
    private void stopThreads(HandlerThread handlerThread, ExecutorService executorService) {
        try {
            handlerThread.quit();
            executorService.shutdownNow();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Submits one SpeedTestTask per server in list order. It stops at the first server after
     * cancellation, or when the pool rejects a task, as it does once shut down.
     */
    private void submitTasks(ExecutorService executorService,
                             CompletionService<ServerTestResult> completionService, List<VpnServer> servers) {
        for (VpnServer s : servers) {
            if (isCancelled(executorService)) {
                break ;
            }

            try {
                completionService.submit(new SpeedTestTask(s));
            } catch (RejectedExecutionException e) {
                e.printStackTrace();
                break ;
            }
        }
    }

    /**
     * Blocks on take() once per expected task and gathers non-null results in completion order;
     * total is the full server count. An interrupt, or a task that threw, ends collection early
     * and returns the results gathered so far.
     */
    private List<ServerTestResult> collectResults(ExecutorService executorService,
                                                  CompletionService<ServerTestResult> completionService, int total) {
        List<ServerTestResult> results = new ArrayList<>();
        try {
            if (isCancelled(executorService)) {
                return results;
            }

            for (int index = 0; index < total; index++) {
                Future<ServerTestResult> future = completionService.take();
                ServerTestResult r = future.get();
                if (r != null) {
                    results.add(r);
                    System.out.println(TAG + ": i:" + index +"," + r.getLatency() + "," + r.getServer().getHost()  + ", " + r.getServer().getAddress());
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return results;
    }

    /**
     * Takes results in completion order and returns the server of the first one reported
     * available, so the first good server to finish wins. Null results and unavailable servers are
     * passed over. Returns null when all total results are unavailable, on cancellation, on
     * interrupt, or when a task threw.
     */
    private VpnServer awaitFirstAvailable(ExecutorService executorService,
                                           CompletionService<ServerTestResult> completionService, int total) {
        try {
            if (isCancelled(executorService)) {
                return null;
            }

            // Post-decrement means that with total 3 the loop body runs three times, once per
            // server.
            while (total-- > 0) {
                Future<ServerTestResult> future = completionService.take();
                ServerTestResult r = future.get();
                if (r == null || !r.isAvailable()) {
                    continue ;
                }
                return r.getServer();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null or empty list throws EmptyListException before any thread is created. The steps then
     * run in order: schedule batches, wait for all results, stop the threads, and report, so pool
     * threads are released before logging.
     */
    private void runSpeedTest(List<VpnServer> servers) throws EmptyListException {
        if (servers == null || servers.size() == 0) {
            throw new EmptyListException();
        }

        int serverTotal = servers.size();
        // The pool has ten threads, so at most ten servers are tested at once and later tasks wait
        // in the queue.
        ExecutorService executorService = Executors.newFixedThreadPool(10);
        CompletionService<ServerTestResult> completionService
            = new ExecutorCompletionService<>(executorService);

        // Start the thread
        HandlerThread handlerThread = new HandlerThread("connect-speed-testing");
        handlerThread.start();

        Handler handler = new Handler(handlerThread.getLooper());
        submitBatches(handler, executorService, completionService, servers);

        // Wait for the results
        List<ServerTestResult> results = collectResults(executorService, completionService, serverTotal);

        // Stop the thread
        stopThreads(handlerThread, executorService);

        // Report the results
        reportResults(results);
    }

    /**
     * Same setup as runSpeedTest, but returns as soon as one server proves available; stopping the
     * threads afterwards cancels the tests still running or queued. Returns null when no server is
     * available.
     */
    private VpnServer findBestServer(List<VpnServer> servers) throws EmptyListException {
        if (servers == null || servers.size() == 0) {
            throw new EmptyListException();
        }

        int serverTotal = servers.size();
        ExecutorService executorService = Executors.newFixedThreadPool(10);
        CompletionService<ServerTestResult> completionService
                = new ExecutorCompletionService<>(executorService);

        // Start the thread
        HandlerThread handlerThread = new HandlerThread("connect-speed-testing-v3");
        handlerThread.start();

        Handler handler = new Handler(handlerThread.getLooper());
        submitBatches(handler, executorService, completionService, servers);

        // Wait for first one is available.
        VpnServer best = awaitFirstAvailable(executorService, completionService, serverTotal);

        // Stop the thread
        stopThreads(handlerThread, executorService);

        return best;
    }

    @Override
    public void onMethodCall(MethodCall methodCall, final MethodChannel.Result result) {
        Thread thread;
        if (TextUtils.equals(methodCall.method, "connectSpeedTest")) {
            // Read on the calling thread before the worker starts. A missing argument is null,
            // which Gson turns into a null request.
            String jsonString = methodCall.argument("detail");
            thread = new Thread(() -> {
                SpeedTestRequest speedTestRequest;
                try {
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.serializeNulls();
                    Gson gson = gsonBuilder.create();
                    speedTestRequest = gson.fromJson(jsonString, SpeedTestRequest.class);
                } catch (Exception e) {
                    speedTestRequest = null;
                    e.printStackTrace();
                }

                if (speedTestRequest == null) {
                    // A malformed or missing detail fails with an empty error code, answered on the
                    // main thread like every channel result.
                    DelayedRunner.runOnMainThread(() -> result.error("", null, null));
                    return ;
                }

                // Logs the server count, or 0 when the list is null.
                AppLogger.log(TAG, "ConnectSpeedTestChannel@" + (speedTestRequest.servers == null ? 0 : speedTestRequest.servers.size()));

                // runSpeedTest reports through analytics events; a null or empty list ends with
                // the exception printed.
                try {
                    runSpeedTest(speedTestRequest.servers);
                } catch (EmptyListException e) {
                    e.printStackTrace();
                }
            }, "connect_speed_thread");
        } else if (TextUtils.equals(methodCall.method, "findBestVPNServer")) {
            String jsonString = methodCall.argument("detail");
            thread = new Thread(() -> {
                SpeedTestRequest speedTestRequest;
                try {
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.serializeNulls();
                    Gson gson = gsonBuilder.create();
                    speedTestRequest = gson.fromJson(jsonString, SpeedTestRequest.class);
                } catch (Exception e) {
                    speedTestRequest = null;
                    e.printStackTrace();
                }

                if (speedTestRequest == null) {
                    DelayedRunner.runOnMainThread(() -> result.error("", null, null));
                    return ;
                }

                try {
                    // An empty server list throws before the reply below; it is answered like no
                    // available server.
                    VpnServer bestServer = findBestServer(speedTestRequest.servers);
                    DelayedRunner.runOnMainThread(() -> {
                        // A null result, meaning no server proved available, replies with the
                        // empty string instead of an address.
                        String address = bestServer != null ? bestServer.getAddress(): "";
                        result.success(address);
                    });
                } catch (EmptyListException e) {
                    e.printStackTrace();
                    DelayedRunner.runOnMainThread(() -> result.success(""));
                }
            }, "connect_speed_thread");
        } else if (TextUtils.equals(methodCall.method, "networkAvailable")) {
            // Answered inline, since this check needs no worker thread.
            result.success(NetworkUtils.isNetworkAvailable(getActivity()));
            return ;
        } else {
            return;
        }
        // Starts the worker built by one of the two speed-test branches; each call gets a fresh
        // thread named connect_speed_thread.
        thread.start();
    }

    /**
     * Callable wrapper that runs one server test on a pool thread. Its return value is what the
     * completion service hands to the collectors, in finishing order.
     */
    private class SpeedTestTask implements Callable<ServerTestResult> {
        private VpnServer server;

        public SpeedTestTask(VpnServer server) {
            this.server = server;
        }

        @Override
        public ServerTestResult call() {
            return ServerTester.testServer(server, 8000, 6000);
        }
    }
}

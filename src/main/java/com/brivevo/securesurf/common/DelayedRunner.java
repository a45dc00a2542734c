package com.brivevo.securesurf.common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks on a shared background worker, on a new thread, or on the main thread.
 */
public class DelayedRunner {
    // One worker thread, so tasks run in the order they were handed in.
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static void execute(Runnable task) {
        WORKER.execute(task);
    }

    /**
     * Runs the task on its own new thread, for work that blocks.
     */
    public static void runInBackground(Runnable task) {
        // A new thread for every call, unordered with respect to WORKER and to other calls.
        new Thread(task).start();
    }

    public static void runOnMainThread(Runnable task) {
        // Always queued, never run inline, even when called on the main thread.
        MAIN_HANDLER.post(task);
    }

    public static void runDelayed(Runnable task, long delayMs) {
        // The task waits at least delayMs, not exactly that long.
        MAIN_HANDLER.postDelayed(task, delayMs);
    }
}

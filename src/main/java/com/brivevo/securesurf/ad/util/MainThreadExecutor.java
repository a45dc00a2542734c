/*
 * Posts ad tasks to the main thread's handler, either at once or after a delay.
 */
package com.brivevo.securesurf.ad.util;

import com.brivevo.securesurf.common.DelayedRunner;

/**
 * Runs ad tasks on the main thread, through DelayedRunner.
 */
public class MainThreadExecutor {

    /**
     * Same as runOnMainThread; it does not use DelayedRunner's background worker.
     */
    public static void execute(Runnable task) {
        DelayedRunner.runOnMainThread(task);
    }

    public static void runOnMainThread(Runnable task) {
        DelayedRunner.runOnMainThread(task);
    }

    public static void postDelayed(Runnable task, long delayMs) {
        DelayedRunner.runDelayed(task, delayMs);
    }
}

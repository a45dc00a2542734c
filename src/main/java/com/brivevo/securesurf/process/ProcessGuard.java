/*
 * Runs a command as a child process in the app's files directory and relaunches it each time it
 * exits, until stop is called. start launches a worker thread and blocks on a semaphore until the
 * first launch has succeeded or failed, rethrowing a launch IOException to the caller. The worker
 * hands the process output to pump threads. stop sets a flag, interrupts the worker, kills the
 * current process and joins the worker; the volatile fields carry this state between the calling
 * thread and the worker.
 */
package com.brivevo.securesurf.process;

import android.content.Context;
import android.os.Build;

import cloud.freevpn.core.JniHelper;

import com.brivevo.securesurf.common.AppLogger;

import java.io.IOException;
import java.util.concurrent.Semaphore;

public class ProcessGuard {

    private Context appContext = null;
    private String[] command = null;

    private volatile Thread thread = null;
    private volatile Process process = null;
    private volatile boolean stopRequested = false;

    private volatile IOException startException = null;

    public ProcessGuard(Context appContext, String[] command) {
        this.appContext = appContext.getApplicationContext();
        this.command = command;
    }


    /**
     * Below API level N it first sends SIGTERM through the JNI helper and waits up to 500 ms, then
     * calls destroy in every case; a null process means nothing has been launched yet.
     */
    private void destroyProcess() {
        if (process == null) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            try {
                JniHelper.sigtermCompat(process);
                JniHelper.waitForCompat(process, 500L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        process.destroy();
    }

    public void stop() {
        // Set before the interrupt so that, once waitFor returns, the loop condition stops a
        // relaunch.
        stopRequested = true;
        if (thread != null) {
            thread.interrupt();
        }
        destroyProcess();
        try {
            // Joining waits for the worker's catch and finally blocks, so stop returns only after
            // the worker has ended.
            if (thread != null) {
                thread.join();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public ProcessGuard start(final ProcessCallback callback) throws IOException {

        // Released by the worker thread once the process has started or starting failed
        final Semaphore semaphore = new Semaphore(1);
        // Takes the single permit up front, so the second acquire below blocks until the worker
        // releases.
        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Cleared so that an exception left from an earlier start is not rethrown.
        startException = null;

        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (!stopRequested) {
                        AppLogger.info("GuardedProcess", "startCoreService process");

                        process = new ProcessBuilder(command)
                                .redirectErrorStream(true)
                                .directory(appContext.getFilesDir())
                                .start();
                        new InputStreamPump(process.getInputStream(), "GuardedProcess").start();
                        // With redirectErrorStream set, error output arrives through the input
                        // stream, so this pump reads an empty stream.
                        new ErrorStreamPump(process.getErrorStream(), "GuardedProcess").start();
                        // Unblocks start after the first successful start; later releases in the
                        // loop only raise the permit count.
                        semaphore.release();
                        // Blocks until the process exits; an exit without a stop request loops
                        // back and relaunches, while an interrupt from stop lands in the catch
                        // below.
                        process.waitFor();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    AppLogger.info("GuardedProcess", "thread interrupt, destroy process");
                    destroyProcess();
                } catch (IOException e) {
                    e.printStackTrace();
                    AppLogger.error("GuardedProcess", "thread io exception");
                    // Stored for the thread waiting in start; a failure on a later relaunch also
                    // ends the loop, and by then start has already returned.
                    startException = e;
                } finally {
                    // Also releases on failure, so start never waits forever when the first start
                    // throws.
                    semaphore.release();
                }
            }
        });
        thread.start();

        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Checked only after acquire returns, which on a failed first launch happens after the
        // worker's catch has stored the exception.
        if (startException != null) {
            throw startException;
        }

        return this;
    }
}

package com.brivevo.securesurf.referrer.channel;

import com.brivevo.securesurf.plugin.ads.InstallRefChannel;

/**
 * Singleton that hands the install referrer to the Dart side through InstallRefChannel; the
 * referrer is kept, so a channel set after it arrived (or a new one after release) still gets it.
 */
public class InstallRefReporter {
    private static final InstallRefReporter instance = new InstallRefReporter();

    private InstallRefChannel channel;
    private String referrer;

    private InstallRefReporter() {
    }

    public static InstallRefReporter getInstance() {
        return instance;
    }

    /**
     * A channel set after report() gets the stored referrer at once. A null channel only detaches.
     */
    public synchronized void setChannel(InstallRefChannel channel) {
        this.channel = channel;
        if (channel != null && referrer != null) {
            channel.sendReferrer(referrer);
        }
    }

    /**
     * Only the channel is dropped. The referrer stays for the next setChannel.
     */
    public synchronized void release() {
        channel = null;
    }

    /**
     * Keeps the referrer and sends it when a channel is set; InstallRefChannel posts it to the main
     * thread.
     */
    public synchronized void report(String referrer) {
        // A null referrer is stored too, and it replaces an earlier one, so later channels get
        // nothing.
        this.referrer = referrer;
        if (channel != null && referrer != null) {
            channel.sendReferrer(referrer);
        }
    }
}

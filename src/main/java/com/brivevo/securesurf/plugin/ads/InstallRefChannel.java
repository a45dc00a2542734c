package com.brivevo.securesurf.plugin.ads;

import com.brivevo.securesurf.common.DelayedRunner;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

/**
 * Hands the install referrer to the Dart side.
 */
public class InstallRefChannel {
    private final MethodChannel channel;

    public InstallRefChannel(BinaryMessenger messenger, String name) {
        channel = new MethodChannel(messenger, name);
    }

    /**
     * Invokes "installReferrer" with the referrer string on the main thread, as channels require.
     */
    public void sendReferrer(String referrer) {
        // Nothing observes the reply. A null referrer is sent as null.
        DelayedRunner.runOnMainThread(() -> channel.invokeMethod("installReferrer", referrer));
    }
}

/*
 * Holds the core service for the tun2socks process that startTun2Socks launches and sends the
 * descriptor to.
 */
package com.brivevo.securesurf.core;

import com.brivevo.securesurf.process.ProcessCallback;

public final class Tun2SocksExitListener implements ProcessCallback {
    public final CoreService service;

    public Tun2SocksExitListener(CoreService service) {
        this.service = service;
    }
}

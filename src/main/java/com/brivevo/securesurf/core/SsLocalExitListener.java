/*
 * Holds the core service for the ss-local process that startSsLocal launches.
 */
package com.brivevo.securesurf.core;

import com.brivevo.securesurf.process.ProcessCallback;

public final class SsLocalExitListener implements ProcessCallback {
    public final CoreService service;

    public SsLocalExitListener(CoreService service) {
        this.service = service;
    }
}

/*
 * Picks the proxy port from mode: 0 gives 8282, 1 gives 1080, any other value 1080 plus mode.
 */
package com.brivevo.securesurf.core.ipc;

public class ProxyPortProvider {
    private volatile int mode = 0;

    public int getPort() {
        if (mode == 0) {
            return 8282;
        } else if (mode == 1) {
            return 1080;
        }
        return 1080 + mode;
    }
}

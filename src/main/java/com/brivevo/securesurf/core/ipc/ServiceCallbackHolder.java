/*
 * Exposes CoreService to bound clients through an ICoreService binder stub whose every method
 * forwards straight to the service. Three listener kinds map to service calls: state callbacks to
 * connection listeners, connected callbacks to traffic-stats listeners and event callbacks to
 * event listeners; the two getters return the current server and connection state.
 */
package com.brivevo.securesurf.core.ipc;

import com.brivevo.securesurf.core.CoreService;
import com.brivevo.securesurf.core.ICoreService;
import com.brivevo.securesurf.core.ICoreServiceConnectedCallback;
import com.brivevo.securesurf.core.ICoreServiceConnectedEventCallback;
import com.brivevo.securesurf.core.ICoreServiceStateCallback;
import com.brivevo.securesurf.model.ConnectionInfo;
import com.brivevo.securesurf.model.VpnServer;

public class ServiceCallbackHolder {
    private CoreService service;

    public ServiceCallbackHolder(CoreService service) {
        this.service = service;
    }

    /**
     * The stub is built during field initialisation, before the constructor assigns service, but
     * its methods read service only when called, so they see the assigned value.
     */
    private ICoreService.Stub callback = new ICoreService.Stub() {
        @Override
        public void registerStateCallback(ICoreServiceStateCallback callback) {
            service.addConnectionListener(callback);
        }

        @Override
        public VpnServer getConnectionInfo() {
            return service.getCurrentServer();
        }

        @Override
        public ConnectionInfo getStatus() {
            return service.getConnectionState();
        }

        @Override
        public void unregisterStateCallback(ICoreServiceStateCallback callback) {
            service.removeConnectionListener(callback);
        }

        @Override
        public void registerConnectedCallback(ICoreServiceConnectedCallback callback) {
            service.addTrafficStatsListener(callback);
        }

        @Override
        public void unregisterConnectedCallback(ICoreServiceConnectedCallback callback) {
            service.removeTrafficStatsListener(callback);
        }

        @Override
        public void unregisterEventCallback(ICoreServiceConnectedEventCallback callback) {
            service.removeEventListener(callback);
        }

        @Override
        public void registerEventCallback(ICoreServiceConnectedEventCallback callback) {
            service.addEventListener(callback);
        }
    };

    public ICoreService.Stub getCallback() {
        return callback;
    }
}

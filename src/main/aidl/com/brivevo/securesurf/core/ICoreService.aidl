package com.brivevo.securesurf.core;

import com.brivevo.securesurf.core.ICoreServiceStateCallback;
import com.brivevo.securesurf.core.ICoreServiceConnectedCallback;
import com.brivevo.securesurf.core.ICoreServiceConnectedEventCallback;
import com.brivevo.securesurf.model.ConnectionInfo;
import com.brivevo.securesurf.model.VpnServer;

interface ICoreService {
    void registerStateCallback(ICoreServiceStateCallback callback);
    void unregisterStateCallback(ICoreServiceStateCallback callback);
    void registerConnectedCallback(ICoreServiceConnectedCallback callback);
    void unregisterConnectedCallback(ICoreServiceConnectedCallback callback);
    void registerEventCallback(ICoreServiceConnectedEventCallback callback);
    void unregisterEventCallback(ICoreServiceConnectedEventCallback callback);
    VpnServer getConnectionInfo();
    ConnectionInfo getStatus();
}

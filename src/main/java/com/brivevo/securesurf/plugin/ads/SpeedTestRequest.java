package com.brivevo.securesurf.plugin.ads;

import com.brivevo.securesurf.model.VpnServer;

import java.util.List;

/**
 * Gson form of the "detail" JSON the Dart side sends: {"servers": [server, ...]}.
 */
public class SpeedTestRequest {
    /**
     * Null when the JSON has no "servers" key, because Gson leaves absent fields unset.
     */
    public List<VpnServer> servers;
}

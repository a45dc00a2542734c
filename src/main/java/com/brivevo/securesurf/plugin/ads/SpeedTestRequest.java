package com.brivevo.securesurf.plugin.ads;

import com.brivevo.securesurf.model.ConnectionInfo2;

import java.util.List;

/**
 * Gson form of the "detail" JSON the Dart side sends: {"servers": [server, ...]}.
 */
public class SpeedTestRequest {
    public List<ConnectionInfo2> servers;
}

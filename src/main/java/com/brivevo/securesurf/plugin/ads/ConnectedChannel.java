/*
 * Both calls bind through ServiceManager.connect and answer from its callback, which gets either
 * the service or null. getConnectionInfo answers the server as a Gson JSON string, and getStatus
 * answers a map. A service that returns null for either call is answered with null.
 */
package com.brivevo.securesurf.plugin.ads;

import android.app.Activity;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.brivevo.securesurf.common.DelayedRunner;
import com.brivevo.securesurf.core.ServiceManager;
import com.brivevo.securesurf.model.ConnectionInfo;
import com.brivevo.securesurf.model.VpnServer;
import com.brivevo.securesurf.plugin.PluginBase;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * Answers the connected server and the connection state, read from the bound CoreService.
 */
public class ConnectedChannel extends PluginBase {

    public ConnectedChannel(BinaryMessenger messenger, String channelName, Activity activity) {
        super(messenger, channelName, activity);
    }

    @Override
    public void onMethodCall(MethodCall methodCall, final MethodChannel.Result result) {
        // The method is checked before binding, so unknown calls are answered at once and never
        // wait on the service.
        boolean info = TextUtils.equals(methodCall.method, "getConnectionInfo");
        if (!info && !TextUtils.equals(methodCall.method, "getStatus")) {
            result.notImplemented();
            return;
        }
        // Every reply, error included, goes through DelayedRunner.runOnMainThread. That way the
        // Result is answered on the main thread whichever thread runs this callback, and it is
        // answered exactly once.
        ServiceManager.getInstance(getContext()).connect(service -> {
            // Without a bound service there is no server and no state to answer.
            if (service == null) {
                DelayedRunner.runOnMainThread(() -> result.success(null));
                return;
            }
            try {
                Object reply;
                if (info) {
                    VpnServer server = service.getConnectionInfo();
                    // Gson writes the VpnServer field names as keys, the same keys the Dart side
                    // uses when it sends servers.
                    reply = server == null ? null : new Gson().toJson(server);
                } else {
                    ConnectionInfo status = service.getStatus();
                    reply = status == null ? null : toMap(status);
                }
                DelayedRunner.runOnMainThread(() -> result.success(reply));
            } catch (RemoteException e) {
                // A binder failure answers with an empty error code and the exception's message.
                DelayedRunner.runOnMainThread(() -> result.error("", e.getMessage(), null));
            }
        });
    }

    /**
     * A new ConnectionInfo() maps to {state: 1, subState: -1, progress: 0}.
     */
    private static Map<String, Object> toMap(ConnectionInfo status) {
        Map<String, Object> map = new HashMap<>();
        map.put("state", status.getState());
        map.put("subState", status.getSubState());
        map.put("progress", status.getProgress());
        return map;
    }
}

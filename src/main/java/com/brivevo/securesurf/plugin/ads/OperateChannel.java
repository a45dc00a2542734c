package com.brivevo.securesurf.plugin.ads;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.brivevo.securesurf.core.CoreService;
import com.brivevo.securesurf.model.VpnServer;
import com.brivevo.securesurf.plugin.PluginBase;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;

/**
 * Starts and stops the VPN and drives its counters by sending commands to CoreService.
 */
public class OperateChannel extends PluginBase {
    // Kept, though none of the operate methods needs the Dart side to start again.
    private final RestartEventChannel restartEventChannel;

    public OperateChannel(BinaryMessenger messenger, String channelName, Activity activity, RestartEventChannel restartEventChannel) {
        super(messenger, channelName, activity);
        this.restartEventChannel = restartEventChannel;
    }

    private Intent serviceIntent(String method) {
        Intent intent = new Intent(getContext(), CoreService.class);
        intent.putExtra("extra_key_method", method);
        return intent;
    }

    @Override
    public void onMethodCall(MethodCall methodCall, final MethodChannel.Result result) {
        Intent intent;
        // All four commands end in startService and answer true once the intent is sent, not when
        // the service has acted on it.
        if (TextUtils.equals(methodCall.method, "start")) {
            SpeedTestRequest request;
            try {
                // A missing detail makes fromJson return null, and a non-string detail throws
                // inside the try, so both take the same error path as malformed JSON.
                request = new Gson().fromJson((String) methodCall.argument("detail"), SpeedTestRequest.class);
            } catch (Exception e) {
                request = null;
                e.printStackTrace();
            }
            if (request == null) {
                // A malformed or missing detail fails with an empty error code, as connectSpeedTest.
                result.error("", null, null);
                return;
            }
            intent = serviceIntent("extra_value_method_start");
            // A missing list travels as an empty one; CoreService then reports the empty list.
            ArrayList<VpnServer> servers = request.servers == null ? new ArrayList<>() : new ArrayList<>(request.servers);
            intent.putParcelableArrayListExtra("extra_key_vpn_server_list", servers);
        } else if (TextUtils.equals(methodCall.method, "stop")) {
            intent = serviceIntent("extra_value_method_stop");
        } else if (TextUtils.equals(methodCall.method, "updateCounter")) {
            intent = serviceIntent("extra_value_method_update_counter");
            Object time = methodCall.argument("time");
            // A missing time is sent as 0, which CoreService ignores.
            intent.putExtra("extra_key_update_counter_time", time instanceof Number ? ((Number) time).intValue() : 0);
        } else if (TextUtils.equals(methodCall.method, "disconnectCounter")) {
            intent = serviceIntent("extra_value_method_disconnect_counter");
        } else {
            result.notImplemented();
            return;
        }
        // Sent from the activity context. Each command is a fresh intent that carries only its
        // method extra and its own arguments.
        getContext().startService(intent);
        result.success(true);
    }
}

/*
 * Holds the latest proxy status event (state plus percent and speed text) and sends it to remote
 * ICoreServiceConnectedEventCallback listeners. setState and updateState overwrite the shared
 * StatusEvent under its own lock, broadcast it to every listener and publish the same instance to
 * the SharedViewModel's status. A newly registered listener is sent the status last published to
 * the view model, if there is one, rather than reading proxyState directly.
 */
package com.brivevo.securesurf.core.ipc;

import android.os.RemoteCallbackList;

import com.brivevo.securesurf.client.service.bridge.viewmodel.SharedViewModel;
import com.brivevo.securesurf.common.AppLogger;
import com.brivevo.securesurf.common.DelayedRunner;
import com.brivevo.securesurf.core.CoreService;
import com.brivevo.securesurf.core.ICoreServiceConnectedEventCallback;
import com.brivevo.securesurf.model.StatusEvent;

public class ProxyStateBroadcaster {
    private static final String TAG = ProxyStateBroadcaster.class.getSimpleName();
    private final StatusEvent proxyState = new StatusEvent();
    private RemoteCallbackList<ICoreServiceConnectedEventCallback> callbacks = new RemoteCallbackList<>();
    private SharedViewModel core;

    public ProxyStateBroadcaster(CoreService service) {
        this.core = service.getStatsProvider();
    }

    public void register(ICoreServiceConnectedEventCallback callback) {
        callbacks.register(callback);
        // getValue is null until a status has been published, so nothing is sent to a listener
        // that registers before the first update.
        if (core.getStatus().getValue() != null) {
            broadcastState(callback, core.getStatus().getValue());
        }
    }

    public void unregister(ICoreServiceConnectedEventCallback callback) {
        callbacks.unregister(callback);
    }

    /**
     * With single set, only that listener (the one just registered) is notified; else all are.
     * The values are copied before the async send, so later updates cannot change what this
     * broadcast delivers.
     */
    private void broadcastState(ICoreServiceConnectedEventCallback single, StatusEvent s) {
        int state = s.getState();
        String percent = s.getPercent(), speed = s.getSpeed();
        DelayedRunner.execute(() -> {
            // finishBroadcast runs even when the count is zero because every beginBroadcast must
            // be closed; a failure in one listener is logged and the loop moves on to the next.
            int nBroadcast = callbacks.beginBroadcast();
            if (nBroadcast > 0) {
                if (single != null) {
                    try {
                        single.onEvent(state, percent, speed);
                    } catch (Exception e) {
                        AppLogger.log(TAG, "call remote callback list occurs exception");
                        e.printStackTrace();
                    }
                } else {
                    for (int i = 0; i < nBroadcast; i++) {
                        try {
                            callbacks.getBroadcastItem(i).onEvent(state, percent, speed);
                        } catch (Exception e) {
                            AppLogger.log(TAG, "call remote callback list occurs exception");
                            e.printStackTrace();
                        }
                    }
                }
            }
            callbacks.finishBroadcast();

        });
    }

    public void setState(int state) {
        // The lock keeps the three fields consistent while they are changed; broadcastState copies
        // them before its delivery runs on another thread.
        synchronized (proxyState) {
            proxyState.setState(state);
            // A plain state change clears any percent and speed left from an earlier updateState,
            // so listeners get empty strings rather than stale numbers.
            proxyState.setPercent("");
            proxyState.setSpeed("");
            broadcastState(null, proxyState);
            core.setStatus(proxyState);
        }
    }

    public void updateState(int state, String percent, String speed) {
        synchronized (proxyState) {
            proxyState.setState(state);
            proxyState.setPercent(percent);
            proxyState.setSpeed(speed);
            broadcastState(null, proxyState);
            core.setStatus(proxyState);
        }
    }
}

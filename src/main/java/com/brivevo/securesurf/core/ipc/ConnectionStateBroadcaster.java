/*
 * Keeps the service's connection state (state, sub-state, progress) in one shared ConnectionInfo
 * and pushes each change to remote listeners held in a RemoteCallbackList. updateState is the
 * write path: it filters repeats, records when a connected state begins, then broadcasts to all
 * listeners and publishes the same object to the SharedViewModel. register sends the current state
 * to just the new listener. The ConnectionInfo instance doubles as the lock for every read and
 * write of the state.
 */
package com.brivevo.securesurf.core.ipc;

import android.os.RemoteCallbackList;
import android.os.SystemClock;

import com.brivevo.securesurf.client.service.bridge.viewmodel.SharedViewModel;
import com.brivevo.securesurf.common.AppLogger;
import com.brivevo.securesurf.common.DelayedRunner;
import com.brivevo.securesurf.config.StateChecks;
import com.brivevo.securesurf.core.CoreService;
import com.brivevo.securesurf.core.ICoreServiceStateCallback;
import com.brivevo.securesurf.model.ConnectionInfo;

public class ConnectionStateBroadcaster {
    private static final String TAG = ConnectionStateBroadcaster.class.getSimpleName();
    private final ConnectionInfo state = new ConnectionInfo();
    /**
     * Uptime millis (elapsedRealtime, so unaffected by wall-clock changes) of the last accepted
     * update into a connected state; read only by getConnectedDuration.
     */
    private volatile long connectedSince = 0L;
    private RemoteCallbackList<ICoreServiceStateCallback> callbacks = new RemoteCallbackList<>();
    private SharedViewModel core;

    public ConnectionStateBroadcaster(CoreService service) {
        this.core = service.getStatsProvider();
    }

    public void register(ICoreServiceStateCallback callback) {
        callbacks.register(callback);
        synchronized (state) {
            broadcastState(callback, getState());
        }
    }

    public void unregister(ICoreServiceStateCallback callback) {
        callbacks.unregister(callback);
    }

    /**
     * With single set, only that listener (the one just registered) is notified; else all are.
     */
    private void broadcastState(ICoreServiceStateCallback single, ConnectionInfo s) {
        // The values are read out before the deferred task so the delivery carries this update
        // even if the shared object changes first.
        int state = s.getState(), sub = s.getSubState(), progress = s.getProgress();
        DelayedRunner.execute(() -> {
            // beginBroadcast must always be matched by finishBroadcast, which is why that call
            // sits outside the count check; with zero listeners nothing is sent, not even to
            // single.
            int nBroadcast = callbacks.beginBroadcast();
            if (nBroadcast > 0) {
                if (single != null) {
                    try {
                        single.onStateChanged(state, sub, progress);
                    } catch (Exception e) {
                        AppLogger.log(TAG, "call remote callback list occurs remote exception");
                        e.printStackTrace();
                    }
                } else {
                    for (int i = 0; i < nBroadcast; i++) {
                        try {
                            callbacks.getBroadcastItem(i).onStateChanged(state, sub, progress);
                        } catch (Exception e) {
                            AppLogger.log(TAG, "call remote callback list occurs remote exception");
                            e.printStackTrace();
                        }
                    }
                }
            }
            callbacks.finishBroadcast();
        });
    }

    public void updateState(int newState, int subState, int progress) {
        synchronized (state) {
            // repeated updates are only passed on for state 2
            if (state.getState() == newState && newState != 2) {
                return;
            }
            if (StateChecks.isConnected(newState)) {
                // A repeat of the same connected state returns above, so the start time is kept,
                // unless that state is 2.
                connectedSince = SystemClock.elapsedRealtime();
            }
            state.setState(newState);
            state.setSubState(subState);
            state.setProgress(progress);
            broadcastState(null, state);
            core.setConnectionInfo(state);
        }
    }

    @Deprecated
    public long getConnectedDuration() {
        synchronized (state) {
            if (!StateChecks.isConnected(state.getState())) {
                return -1;
            }
            return SystemClock.elapsedRealtime() - connectedSince;
        }
    }

    public ConnectionInfo getState() {
        synchronized (state) {
            return state;
        }
    }
}

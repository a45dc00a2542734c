/*
 * Relays traffic statistics from the SharedViewModel to remote ICoreServiceConnectedCallback
 * listeners. The constructor observes the view model's traffic LiveData with the service as
 * lifecycle owner, and each new value is broadcast to all registered listeners; register also
 * sends the latest value to the newcomer alone.
 */
package com.brivevo.securesurf.core.ipc;

import android.os.RemoteCallbackList;

import com.brivevo.securesurf.client.service.bridge.viewmodel.SharedViewModel;
import com.brivevo.securesurf.common.AppLogger;
import com.brivevo.securesurf.common.DelayedRunner;
import com.brivevo.securesurf.core.CoreService;
import com.brivevo.securesurf.core.ICoreServiceConnectedCallback;
import com.brivevo.securesurf.model.TrafficStats;

public class TrafficStatsBroadcaster {
    private static final String TAG = TrafficStatsBroadcaster.class.getSimpleName();
    private RemoteCallbackList<ICoreServiceConnectedCallback> callbacks = new RemoteCallbackList<>();
    private SharedViewModel core;

    public TrafficStatsBroadcaster(CoreService service) {
        this.core = service.getStatsProvider();
        // Observation is tied to the service's lifecycle, so updates stop reaching listeners once
        // the service is destroyed.
        core.getTrafficStats().observe(service,
            (trafficStats)-> broadcastTraffic(null, trafficStats));
    }

    public void register(ICoreServiceConnectedCallback callback) {
        callbacks.register(callback);
        // Skipped while no stats have been posted yet.
        if (core.getTrafficStats().getValue() != null) {
            broadcastTraffic(callback, core.getTrafficStats().getValue());
        }
    }

    public void unregister(ICoreServiceConnectedCallback callback) {
        callbacks.unregister(callback);
    }

    /**
     * With single set, only that listener (the one just registered) is notified; else all are.
     */
    private void broadcastTraffic(ICoreServiceConnectedCallback single, TrafficStats stat) {
        // Unlike the other broadcasters, the four figures are read from stat when the deferred
        // task runs, not copied beforehand.
        DelayedRunner.execute(() -> {
            // finishBroadcast must close every beginBroadcast, hence it follows the count check; a
            // throwing listener is logged and skipped.
            int nBroadcast = callbacks.beginBroadcast();
            if (nBroadcast > 0) {
                if (single != null) {
                    try {
                        single.onStatsUpdated(stat.getDownload(), stat.getUpload(), stat.getTotalDownload(), stat.getTotalUpload());
                    } catch (Exception e) {
                        AppLogger.log(TAG, "call remote callback list occurs exception");
                        e.printStackTrace();
                    }
                } else {
                    for (int i = 0; i < nBroadcast; i++) {
                        try {
                            callbacks.getBroadcastItem(i).onStatsUpdated(stat.getDownload(), stat.getUpload(), stat.getTotalDownload(), stat.getTotalUpload());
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
}

package com.brivevo.securesurf.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.brivevo.securesurf.config.ServiceActions;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide binding to CoreService. connect() hands each caller the bound ICoreService (at once
 * when it is already bound, otherwise when the binding completes) or null when the service cannot
 * be bound; disconnect listeners hear when the binding drops, after which the next connect() binds
 * again. Used on the main thread, where the binding's callbacks come too.
 */
public class ServiceManager {

    /**
     * Receives the bound service, or null when binding failed.
     */
    public interface ConnectCallback {
        void onConnected(ICoreService service);
    }

    /**
     * Called when the binding to CoreService drops.
     */
    public interface DisconnectListener {
        void onDisconnected();
    }

    /**
     * Holds the application context, never an activity.
     */
    private static ServiceManager instance;

    private final Context context;
    private final List<ConnectCallback> pending = new ArrayList<>();
    private final List<DisconnectListener> disconnectListeners = new ArrayList<>();
    private ICoreService service;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ICoreService.Stub.asInterface(binder);
            deliver(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared first, so a connect() from a disconnect listener binds again instead of
            // getting the dead service.
            service = null;
            // After unbinding, the binding does not come back on its own; the next connect() binds
            // again.
            context.unbindService(connection);
            // A copy, so a listener may add listeners while this loop runs.
            for (DisconnectListener listener : new ArrayList<>(disconnectListeners)) {
                listener.onDisconnected();
            }
        }
    };

    private ServiceManager(Context context) {
        this.context = context;
    }

    public static synchronized ServiceManager getInstance(Context context) {
        if (instance == null) {
            instance = new ServiceManager(context.getApplicationContext());
        }
        return instance;
    }

    public void connect(ConnectCallback callback) {
        if (service != null) {
            callback.onConnected(service);
            return;
        }
        pending.add(callback);
        // A binding already under way answers every waiting callback when it completes.
        if (pending.size() > 1) {
            return;
        }
        Intent intent = new Intent(ServiceActions.coreServiceAction);
        // An explicit package is needed, because bindService rejects implicit intents on Android 5
        // and later.
        intent.setPackage(context.getPackageName());
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            context.unbindService(connection);
            // Every waiting callback gets null.
            deliver(null);
        }
    }

    public void addDisconnectListener(DisconnectListener listener) {
        disconnectListeners.add(listener);
    }

    private void deliver(ICoreService bound) {
        // Copied and cleared before any callback runs, so a callback that calls connect() is
        // treated as a new request.
        List<ConnectCallback> callbacks = new ArrayList<>(pending);
        pending.clear();
        for (ConnectCallback callback : callbacks) {
            callback.onConnected(bound);
        }
    }
}

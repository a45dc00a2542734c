package com.brivevo.securesurf.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.brivevo.securesurf.config.ServiceActions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide binding to CoreService. connect() hands each caller the bound ICoreService (at once
 * when it is already bound, otherwise when the binding completes) or null when the service cannot
 * be bound; disconnect listeners hear when the binding drops, after which the next connect() binds
 * again.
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

    private static ServiceManager instance;

    private final Context context;
    private final Object lock = new Object();
    private final List<ConnectCallback> pending = new ArrayList<>();
    private final List<DisconnectListener> disconnectListeners = new CopyOnWriteArrayList<>();

    private ICoreService service;
    private IBinder binder;
    /**
     * True from bindService until the binding is released, including while it is in progress.
     */
    private boolean bound;

    private final IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            IBinder dead;
            synchronized (lock) {
                dead = binder;
            }
            onDropped(dead);
        }
    };

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder b) {
            ICoreService s = ICoreService.Stub.asInterface(b);
            List<ConnectCallback> callbacks;
            synchronized (lock) {
                service = s;
                binder = b;
                callbacks = takePending();
            }
            try {
                b.linkToDeath(deathRecipient, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            deliver(callbacks, s);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            IBinder dropped;
            synchronized (lock) {
                dropped = binder;
            }
            onDropped(dropped);
        }

        @Override
        public void onNullBinding(ComponentName name) {
            // The service gave no binder for this action: the waiting callers get null.
            List<ConnectCallback> callbacks;
            synchronized (lock) {
                bound = false;
                callbacks = takePending();
            }
            unbindQuietly();
            deliver(callbacks, null);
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
        ICoreService current;
        boolean startBinding = false;
        synchronized (lock) {
            current = service;
            if (current == null) {
                pending.add(callback);
                if (!bound) {
                    bound = true;
                    startBinding = true;
                }
            }
        }
        if (current != null) {
            callback.onConnected(current);
            return;
        }
        if (!startBinding) {
            // A binding is already in progress; the callback waits for it.
            return;
        }
        Intent intent = new Intent(ServiceActions.coreServiceAction);
        intent.setPackage(context.getPackageName());
        boolean ok;
        try {
            ok = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            e.printStackTrace();
            ok = false;
        }
        if (!ok) {
            List<ConnectCallback> callbacks;
            synchronized (lock) {
                bound = false;
                callbacks = takePending();
            }
            unbindQuietly();
            deliver(callbacks, null);
        }
    }

    public void addDisconnectListener(DisconnectListener listener) {
        disconnectListeners.add(listener);
    }

    /**
     * Clears the cached service and releases the binding, then tells the listeners. Only the
     * first report of a given binder's drop counts (binderDied and onServiceDisconnected both
     * come for one drop).
     */
    private void onDropped(IBinder dropped) {
        synchronized (lock) {
            if (dropped == null || dropped != binder) {
                return;
            }
            service = null;
            binder = null;
            bound = false;
        }
        try {
            dropped.unlinkToDeath(deathRecipient, 0);
        } catch (Exception ignored) {
        }
        unbindQuietly();
        for (DisconnectListener listener : disconnectListeners) {
            listener.onDisconnected();
        }
    }

    private List<ConnectCallback> takePending() {
        List<ConnectCallback> callbacks = new ArrayList<>(pending);
        pending.clear();
        return callbacks;
    }

    private void deliver(List<ConnectCallback> callbacks, ICoreService s) {
        for (ConnectCallback callback : callbacks) {
            callback.onConnected(s);
        }
    }

    private void unbindQuietly() {
        try {
            context.unbindService(connection);
        } catch (IllegalArgumentException ignored) {
            // not bound
        }
    }
}

package com.brivevo.securesurf.base;

import android.content.Intent;
import android.net.VpnService;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ServiceLifecycleDispatcher;

/**
 * A VpnService that is also a LifecycleOwner, so its parts can observe LiveData with the service
 * as owner. The lifecycle is driven by a ServiceLifecycleDispatcher, as androidx LifecycleService
 * does it: created in onCreate, started in onBind and onStart, destroyed in onDestroy.
 */
public class BaseVpnService extends VpnService implements LifecycleOwner {

    private final ServiceLifecycleDispatcher dispatcher = new ServiceLifecycleDispatcher(this);

    @Override
    public void onCreate() {
        // The dispatcher is called before super, as its contract asks, so observers see ON_CREATE
        // before the service body runs.
        dispatcher.onServicePreSuperOnCreate();
        super.onCreate();
    }

    /**
     * Returns VpnService's own binder for the android.net.VpnService action, null for any other.
     */
    @Override
    public IBinder onBind(Intent intent) {
        dispatcher.onServicePreSuperOnBind();
        return super.onBind(intent);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onStart(Intent intent, int startId) {
        // ON_START is dispatched only here; onStartCommand reaches it through super, so
        // dispatching there too would repeat the event.
        dispatcher.onServicePreSuperOnStart();
        super.onStart(intent, startId);
    }

    /**
     * Service.onStartCommand calls onStart, which moves the lifecycle to started.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Posts ON_STOP and ON_DESTROY before the service is torn down.
        dispatcher.onServicePreSuperOnDestroy();
        super.onDestroy();
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return dispatcher.getLifecycle();
    }
}

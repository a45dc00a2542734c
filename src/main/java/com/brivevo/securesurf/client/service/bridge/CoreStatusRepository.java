/*
 * Keeps one process-wide LiveData of StatusEvent values. Each value is built from the state code
 * plus the percent and speed strings that the core service sends to an event callback.
 * Registration goes through ServiceManager.connect in the constructor and is repeated by the
 * disconnect listener, which reuses the same callback stub. getStatus hands out the stream
 * read-only.
 */
package com.brivevo.securesurf.client.service.bridge;

import android.content.Context;
import android.os.RemoteException;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.brivevo.securesurf.model.StatusEvent;
import com.brivevo.securesurf.core.ICoreServiceConnectedEventCallback;
import com.brivevo.securesurf.core.ServiceManager;

public class CoreStatusRepository {

    private static CoreStatusRepository instance;

    private MutableLiveData<StatusEvent> statusLive = new MutableLiveData<>();

    private ServiceManager.DisconnectListener reconnectAction = () -> registerCallback();

    private ICoreServiceConnectedEventCallback statusCallback = new ICoreServiceConnectedEventCallback.Stub()
    {
        @Override
        public void onEvent(int state, String percent, String speed)
        {
            // postValue is needed because the stub is invoked on a binder thread; only the newest
            // pending event reaches observers.
            statusLive.postValue(new StatusEvent(state, percent, speed));
        }
    };

    private ServiceManager coreService;

    private CoreStatusRepository(Context context) {

        coreService =  ServiceManager.getInstance(context.getApplicationContext());
        coreService.addDisconnectListener(reconnectAction);

        registerCallback();
    }

    synchronized public static CoreStatusRepository getInstance(Context context) {

        if (instance == null)
            instance = new CoreStatusRepository(context.getApplicationContext());

        return instance;
    }

    private void registerCallback() {

        coreService.connect(service -> {

            // With no service, the callback stays unregistered for this attempt.
            if (service == null)
                return;

            try {
                service.registerEventCallback(statusCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        });
    }

    public LiveData<StatusEvent> getStatus() {
        return statusLive;
    }
}

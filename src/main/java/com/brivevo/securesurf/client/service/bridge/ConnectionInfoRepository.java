/*
 * Holds one process-wide LiveData of ConnectionInfo, filled by a binder callback registered with
 * the core service through ServiceManager. The constructor adds a disconnect listener and then
 * calls registerCallback. That listener calls registerCallback again, so the same callback object
 * is registered anew on each later connection. Observers read the stream through
 * getConnectionInfo.
 */
package com.brivevo.securesurf.client.service.bridge;

import android.content.Context;
import android.os.RemoteException;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.brivevo.securesurf.model.ConnectionInfo;
import com.brivevo.securesurf.core.ICoreServiceStateCallback;
import com.brivevo.securesurf.core.ServiceManager;

public class ConnectionInfoRepository {

    private static ConnectionInfoRepository instance;

    private MutableLiveData<ConnectionInfo> infoLive = new MutableLiveData<>();

    private ServiceManager.DisconnectListener reconnectAction = () -> registerCallback();

    private ICoreServiceStateCallback infoCallback = new ICoreServiceStateCallback.Stub()
    {
        @Override
        public void onStateChanged(int state, int subState, int progress)
        {
            // Runs on a binder thread, so postValue is used. Values posted faster than the main
            // thread drains them collapse to the latest one.
            infoLive.postValue(new ConnectionInfo(state, subState, progress));
        }
    };

    private ServiceManager coreService;

    private ConnectionInfoRepository(Context context) {

        coreService =  ServiceManager.getInstance(context);
        coreService.addDisconnectListener(reconnectAction);

        registerCallback();
    }

    synchronized public static ConnectionInfoRepository getInstance(Context context) {

        // Later calls return the existing instance and ignore their context.
        if (instance == null)
            instance = new ConnectionInfoRepository(context.getApplicationContext());

        return instance;
    }

    private void registerCallback() {

        coreService.connect(service -> {

            if (service == null)
                return;

            try {
                service.registerStateCallback(infoCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        });
    }

    public LiveData<ConnectionInfo> getConnectionInfo() {
        return infoLive;
    }
}

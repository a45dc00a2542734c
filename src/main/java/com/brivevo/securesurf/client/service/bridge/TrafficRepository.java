/*
 * Republishes traffic counters from the core service as one process-wide LiveData of TrafficStats.
 * A callback stub is registered through ServiceManager.connect when the singleton is built, and
 * the disconnect listener runs the same registration again with the same stub. Each update carries
 * the current download and upload values and their running totals as longs, and getTraffic exposes
 * them read-only.
 */
package com.brivevo.securesurf.client.service.bridge;

import android.content.Context;
import android.os.RemoteException;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.brivevo.securesurf.model.TrafficStats;
import com.brivevo.securesurf.core.ICoreServiceConnectedCallback;
import com.brivevo.securesurf.core.ServiceManager;

public class TrafficRepository {

    private static TrafficRepository instance;
    private MutableLiveData<TrafficStats> trafficLive = new MutableLiveData<>();

    private ServiceManager.DisconnectListener reconnectAction = () -> registerCallback();

    private ICoreServiceConnectedCallback trafficCallback = new ICoreServiceConnectedCallback.Stub()
    {
        @Override
        public void onStatsUpdated(final long download, final long upload, final long totalDownload, final long totalUpload)
        {
            // Called on a binder thread, so the value is posted. Speeds and totals are passed
            // through in the order download, upload.
            trafficLive.postValue(new TrafficStats(download, upload, totalDownload, totalUpload));
        }
    };

    private ServiceManager coreService;

    private TrafficRepository(Context context) {

        this.coreService =  ServiceManager.getInstance(context.getApplicationContext());
        this.coreService.addDisconnectListener(this.reconnectAction);

        this.registerCallback();
    }

    /**
     * Synchronized so that two threads making the first call still create a single instance; the
     * context passed on later calls is unused.
     */
    synchronized public static TrafficRepository getInstance(Context context) {

        if (instance == null)
            instance = new TrafficRepository(context.getApplicationContext());

        return instance;
    }

    private void registerCallback() {

        this.coreService.connect(service -> {

            // A null service ends this attempt without registering.
            if (service == null)
                return;
            try {
                // A RemoteException is printed and otherwise swallowed.
                service.registerConnectedCallback(trafficCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        });
    }

    public LiveData<TrafficStats> getTraffic() {
        return trafficLive;
    }
}

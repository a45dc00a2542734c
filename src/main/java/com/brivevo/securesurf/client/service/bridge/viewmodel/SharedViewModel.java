package com.brivevo.securesurf.client.service.bridge.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.s;

import com.brivevo.securesurf.model.ConnectionInfo;
import com.brivevo.securesurf.model.StatusEvent;
import com.brivevo.securesurf.model.TrafficStats;

import java.nio.ByteBuffer;

/**
 * Holds the latest connection info, traffic, status and packet data, shared between observers for
 * the life of the ViewModel.
 */
public class SharedViewModel extends AndroidViewModel {

    private s<ConnectionInfo> connectionInfo = new s<>();
    /**
     * Packets are only exposed for reading; this class has no setter for them.
     */
    private s<ByteBuffer> packets = new s<>();
    private s<TrafficStats> trafficStats = new s<>();
    private s<StatusEvent> status = new s<>();

    public SharedViewModel(Application application) {
        super(application);
    }

    public LiveData<StatusEvent> getStatus() {
        return status;
    }

    public LiveData<TrafficStats> getTrafficStats() {
        return trafficStats;
    }

    public LiveData<ConnectionInfo> getConnectionInfo() {
        return connectionInfo;
    }

    public LiveData<ByteBuffer> getPackets() {
        return packets;
    }

    public void setStatus(StatusEvent status) {
        // Posts the value, so it is safe to call from any thread. Observers get only the newest
        // value if several arrive close together.
        this.status.k(status);
    }

    public void setTrafficStats(TrafficStats trafficStats) {
        this.trafficStats.k(trafficStats);
    }

    public void setConnectionInfo(ConnectionInfo connectionInfo) {
        this.connectionInfo.k(connectionInfo);
    }
}

/*
 * Holds four MutableLiveData holders, exposed as read-only LiveData, that observers of this
 * AndroidViewModel share. Each setter uses postValue, so it can be called from any thread. The
 * value reaches the main thread later, and if several are posted before then, only the last is
 * delivered.
 */
package com.brivevo.securesurf.client.service.bridge.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.brivevo.securesurf.model.ConnectionInfo;
import com.brivevo.securesurf.model.StatusEvent;
import com.brivevo.securesurf.model.TrafficStats;

import java.nio.ByteBuffer;

public class SharedViewModel extends AndroidViewModel {

    private MutableLiveData<ConnectionInfo> connectionInfo = new MutableLiveData<>();
    private MutableLiveData<ByteBuffer> packets = new MutableLiveData<>();
    private MutableLiveData<TrafficStats> trafficStats = new MutableLiveData<>();
    private MutableLiveData<StatusEvent> status = new MutableLiveData<>();

    /**
     * The Application goes to AndroidViewModel. The holders start empty, so observers receive
     * nothing until a setter posts.
     */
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

    /**
     * Posting null is allowed and delivers null to observers.
     */
    public void setStatus(StatusEvent status) {
        this.status.postValue(status);
    }

    public void setTrafficStats(TrafficStats trafficStats) {
        this.trafficStats.postValue(trafficStats);
    }

    public void setConnectionInfo(ConnectionInfo connectionInfo) {
        this.connectionInfo.postValue(connectionInfo);
    }
}

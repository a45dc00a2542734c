package com.brivevo.securesurf.plugin.ads;

import android.app.Activity;

import androidx.lifecycle.Observer;

import com.brivevo.securesurf.client.service.bridge.TrafficRepository;
import com.brivevo.securesurf.model.TrafficStats;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * Event channel sending the tunnel's traffic {download, upload, totalDownload, totalUpload}
 * while the Dart side listens.
 */
public class ConnectedInfoEventChannel implements EventChannel.StreamHandler {
    private final TrafficRepository repository;
    private EventChannel.EventSink sink;

    /**
     * Kept in a field so that removeObserver gets the same instance that observeForever
     * registered.
     */
    private final Observer<TrafficStats> observer = stats -> {
        // Drops figures that arrive after onCancel, and null values.
        if (sink == null || stats == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("download", stats.getDownload());
        map.put("upload", stats.getUpload());
        map.put("totalDownload", stats.getTotalDownload());
        map.put("totalUpload", stats.getTotalUpload());
        sink.success(map);
    };

    public ConnectedInfoEventChannel(BinaryMessenger messenger, String name, Activity activity) {
        // Creating the repository binds CoreService and registers the traffic callback.
        repository = TrafficRepository.getInstance(activity);
        new EventChannel(messenger, name).setStreamHandler(this);
    }

    // Flutter calls onListen and onCancel on the main thread, where LiveData must be observed.
    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        sink = events;
        // LiveData delivers its current value on registration, so a new listener gets the latest
        // traffic figures at once.
        repository.getTraffic().observeForever(observer);
    }

    @Override
    public void onCancel(Object arguments) {
        repository.getTraffic().removeObserver(observer);
        sink = null;
    }
}

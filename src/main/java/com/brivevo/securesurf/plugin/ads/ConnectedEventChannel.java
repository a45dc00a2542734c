package com.brivevo.securesurf.plugin.ads;

import android.app.Activity;

import androidx.lifecycle.Observer;

import com.brivevo.securesurf.client.service.bridge.CoreStatusRepository;
import com.brivevo.securesurf.model.StatusEvent;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * Event channel sending the core service's status events {state, percent, speed} while the Dart
 * side listens.
 */
public class ConnectedEventChannel implements EventChannel.StreamHandler {
    private final CoreStatusRepository repository;
    private EventChannel.EventSink sink;

    /**
     * Kept in a field so that removeObserver gets the same instance that observeForever
     * registered.
     */
    private final Observer<StatusEvent> observer = event -> {
        // Drops events that arrive after onCancel, and null values.
        if (sink == null || event == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("state", event.getState());
        map.put("percent", event.getPercent());
        map.put("speed", event.getSpeed());
        sink.success(map);
    };

    public ConnectedEventChannel(BinaryMessenger messenger, String name, Activity activity) {
        // Creating the repository binds CoreService and registers the event callback.
        repository = CoreStatusRepository.getInstance(activity);
        new EventChannel(messenger, name).setStreamHandler(this);
    }

    // Flutter calls onListen and onCancel on the main thread, where LiveData must be observed.
    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        sink = events;
        // LiveData delivers its current value on registration, so a new listener gets the latest
        // status at once.
        repository.getStatus().observeForever(observer);
    }

    @Override
    public void onCancel(Object arguments) {
        repository.getStatus().removeObserver(observer);
        sink = null;
    }
}

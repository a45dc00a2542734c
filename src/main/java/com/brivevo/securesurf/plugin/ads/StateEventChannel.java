package com.brivevo.securesurf.plugin.ads;

import android.app.Activity;

import androidx.lifecycle.Observer;

import com.brivevo.securesurf.client.service.bridge.ConnectionInfoRepository;
import com.brivevo.securesurf.model.ConnectionInfo;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * Event channel sending the core service's connection state {state, subState, progress} while
 * the Dart side listens.
 */
public class StateEventChannel implements EventChannel.StreamHandler {
    private final ConnectionInfoRepository repository;
    private EventChannel.EventSink sink;

    /**
     * One observer instance for the channel's whole life, so removeObserver in onCancel finds the
     * one added in onListen.
     */
    private final Observer<ConnectionInfo> observer = info -> {
        // Updates that arrive after onCancel are dropped, as is a null value posted to the
        // LiveData.
        if (sink == null || info == null) {
            return;
        }
        // The keys must match the names the Dart listener reads.
        Map<String, Object> map = new HashMap<>();
        map.put("state", info.getState());
        map.put("subState", info.getSubState());
        map.put("progress", info.getProgress());
        sink.success(map);
    };

    public StateEventChannel(BinaryMessenger messenger, String name, Activity activity) {
        // Creating the repository binds CoreService and registers the state callback.
        repository = ConnectionInfoRepository.getInstance(activity);
        new EventChannel(messenger, name).setStreamHandler(this);
    }

    // Flutter calls onListen and onCancel on the main thread, where LiveData must be observed.
    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        sink = events;
        // The latest state, if any, is sent at once.
        repository.getConnectionInfo().observeForever(observer);
    }

    @Override
    public void onCancel(Object arguments) {
        // Without this, observeForever keeps the observer, and through it this channel, registered
        // after Dart stops listening.
        repository.getConnectionInfo().removeObserver(observer);
        sink = null;
    }
}

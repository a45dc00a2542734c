// Stand-in for Flutter's DartExecutor (Flutter engine, host program; not served): it only hands out
// the engine's messenger.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

public class DartExecutor {
    private final BinaryMessenger.Default messenger = new BinaryMessenger.Default();

    public BinaryMessenger.Default getBinaryMessenger() {
        return messenger;
    }
}

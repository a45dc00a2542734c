// Stand-in for Flutter's FlutterEngine (host program; not served): no Dart VM runs here, the engine
// only carries the messenger that the Dart side's part (a launcher, a test) talks through.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    public FlutterEngine(Context context) {
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}

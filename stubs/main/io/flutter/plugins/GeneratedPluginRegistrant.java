// Stand-in for the registrant that the Flutter tool generates (host program; not served): no Dart
// plugin runs on this host, so there is nothing to register.
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
    }
}

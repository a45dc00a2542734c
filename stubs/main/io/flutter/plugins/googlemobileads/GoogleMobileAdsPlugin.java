// Stand-in for the google_mobile_ads Flutter plugin (ad service; not served): only its native-ad
// factory registry, kept per engine. The Dart side's part builds a native ad through createNativeAd.
package io.flutter.plugins.googlemobileads;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import io.flutter.embedding.engine.FlutterEngine;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class GoogleMobileAdsPlugin {

    public interface NativeAdFactory {
        NativeAdView createNativeAd(NativeAd nativeAd, Map<String, Object> customOptions);
    }

    private static final Map<FlutterEngine, Map<String, NativeAdFactory>> factories = new WeakHashMap<>();

    private static synchronized Map<String, NativeAdFactory> of(FlutterEngine engine) {
        Map<String, NativeAdFactory> map = factories.get(engine);
        if (map == null) {
            map = new HashMap<>();
            factories.put(engine, map);
        }
        return map;
    }

    public static synchronized boolean registerNativeAdFactory(FlutterEngine engine, String factoryId, NativeAdFactory factory) {
        if (of(engine).containsKey(factoryId)) {
            return false;
        }
        of(engine).put(factoryId, factory);
        return true;
    }

    public static synchronized NativeAdFactory unregisterNativeAdFactory(FlutterEngine engine, String factoryId) {
        return of(engine).remove(factoryId);
    }

    /** What the plugin does when Dart asks for a native ad: the factory of that id builds its view. */
    public static synchronized NativeAdView createNativeAd(FlutterEngine engine, String factoryId, NativeAd nativeAd, Map<String, Object> customOptions) {
        NativeAdFactory factory = of(engine).get(factoryId);
        return factory == null ? null : factory.createNativeAd(nativeAd, customOptions);
    }

    public static synchronized int factoryCount(FlutterEngine engine) {
        return of(engine).size();
    }
}

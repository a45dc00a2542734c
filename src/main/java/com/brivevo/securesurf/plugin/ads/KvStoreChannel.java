/*
 * Every argument is read before the switch, whatever the method. Those a method does not pass are
 * null, and the helpers turn them into 0 or a null set. Each case reads or writes one typed value
 * in the store selected by mainProcess, then answers on the Result.
 */
package com.brivevo.securesurf.plugin.ads;

import android.app.Activity;

import com.brivevo.securesurf.plugin.PluginBase;
import com.brivevo.securesurf.util.KeyValueStore;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Gets and puts ints, longs, strings and string sets in KeyValueStore for the Dart side; args
 * {key, value or defaultValue, mainProcess}. Puts answer true; a string set travels as a list.
 */
public class KvStoreChannel extends PluginBase {

    public KvStoreChannel(BinaryMessenger messenger, String channelName, Activity activity) {
        super(messenger, channelName, activity);
    }

    /**
     * An int 5 sent from Dart arrives as Integer and gives 5L. A null or a non-number, such as the
     * string "5", gives 0.
     */
    private static long number(Object value) {
        // Dart ints arrive as Integer or Long; a missing number counts as 0.
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    @Override
    public void onMethodCall(MethodCall methodCall, final MethodChannel.Result result) {
        KeyValueStore store = KeyValueStore.getInstance(getContext());
        String key = methodCall.argument("key");
        // A missing mainProcess picks the main-process store.
        Boolean main = methodCall.argument("mainProcess");
        // Only an explicit false selects the other store. Both null and true select the
        // main-process one.
        boolean mainProcess = main == null || main;
        Object value = methodCall.argument("value");
        Object defaultValue = methodCall.argument("defaultValue");
        switch (methodCall.method) {
            case "getInt":
                // The (int) cast keeps the low 32 bits, so a long default of 4294967297 becomes 1.
                result.success(store.getInt(mainProcess, key, (int) number(defaultValue)));
                break;
            case "putInt":
                store.putInt(mainProcess, key, (int) number(value));
                result.success(true);
                break;
            case "getLong":
                result.success(store.getLong(mainProcess, key, number(defaultValue)));
                break;
            case "putLong":
                store.putLong(mainProcess, key, number(value));
                result.success(true);
                break;
            case "getString":
                // defaultValue must be a String or null, since the cast fails on any other type.
                result.success(store.getString(mainProcess, key, (String) defaultValue));
                break;
            case "putString":
                store.putString(mainProcess, key, (String) value);
                result.success(true);
                break;
            case "getStringSet": {
                Set<String> set = store.getStringSet(mainProcess, key, toSet(defaultValue));
                // The standard channel codec has no Set type, so the set goes back to Dart as a
                // list in HashSet order. A null set stays null.
                result.success(set == null ? null : new ArrayList<>(set));
                break;
            }
            case "putStringSet":
                store.putStringSet(mainProcess, key, toSet(value));
                result.success(true);
                break;
            default:
                result.notImplemented();
        }
    }

    @SuppressWarnings("unchecked")
    private static Set<String> toSet(Object list) {
        // A null list stays null. Duplicates collapse, so ["a", "a", "b"] stores two entries. The
        // elements are taken to be strings without a check.
        return list == null ? null : new HashSet<>((List<String>) list);
    }
}

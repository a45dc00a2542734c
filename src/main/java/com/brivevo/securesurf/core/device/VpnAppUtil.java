package com.brivevo.securesurf.core.device;

import android.content.Context;

import com.brivevo.securesurf.SkyCloakApp;
import com.brivevo.securesurf.util.KeyValueStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The package names of the apps that bypass the tunnel, kept as a string set in KeyValueStore's
 * multi-process store so that the UI and the core service see the same list.
 */
public class VpnAppUtil {

    private static final String KEY_DISALLOWED_APPS = "key_disallowed_apps";

    public static boolean hasDisallowedApps() {
        // Reads with the application context, so it works without a caller's context.
        return !readApps(SkyCloakApp.getInstance()).isEmpty();
    }

    public static List<String> getDisallowedApps(Context context) {
        // A new list with no set order; changing it does not change what is stored.
        return new ArrayList<>(readApps(context));
    }

    public static void setDisallowedApps(Context context, List<String> apps) {
        // Duplicates collapse and order is lost; null stores an empty set, which clears the list.
        Set<String> set = apps == null ? new HashSet<>() : new HashSet<>(apps);
        KeyValueStore.getInstance(context).putStringSet(false, KEY_DISALLOWED_APPS, set);
    }

    private static Set<String> readApps(Context context) {
        Set<String> set = KeyValueStore.getInstance(context)
                .getStringSet(false, KEY_DISALLOWED_APPS, new HashSet<>());
        // Guards against a null from the store, so callers always get a set.
        return set == null ? new HashSet<>() : set;
    }
}

/*
 * Decides from the device region code whether the app is in a listed region, caching the answer in
 * a static field, and reports whether the stored first-open time falls within a three-day window.
 * init must run before start, which computes the region answer on a delayed runner so that later
 * isRegionBlocked calls return the cached value.
 */
package com.brivevo.securesurf.region;

import android.content.Context;

import com.brivevo.securesurf.SkyCloakApp;
import com.brivevo.securesurf.util.KeyValueStore;
import com.brivevo.securesurf.common.LocaleUtils;
import com.brivevo.securesurf.common.DelayedRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RegionGate {
    /**
     * Codes are matched as exact strings against the LocaleUtils result; order has no effect.
     */
    private static List<String> regionCodes = new ArrayList<>(Arrays.asList("602", "418", "603", "734", "704", "736", "606", "710", "708", "470", "604", "716", "740", "722", "732", "432", "370", "429", "255", "410", "438"));

    private static long getFirstOpenTime() {
        return KeyValueStore.getInstance(SkyCloakApp.getInstance()).getLong(true, "key_main_process_flutter_first_open_app_time", -1L);
    }

    // True when no first-open time is stored or it lies within the last three days
    public static boolean isInFreeTrial() {
        long firstOpenTime = getFirstOpenTime();
        // A missing first-open time, stored as the -1 default, counts as inside the window.
        if (firstOpenTime == -1L) return true;
        long elapsedTime = System.currentTimeMillis() - firstOpenTime;
        // 3*24*60*60*1000 is 259,200,000 ms and fits in int; an elapsed time of exactly that
        // passes, -1 ms passes, and -2 ms fails.
        return elapsedTime <= 3 * 24 * 60 * 60 * 1000 && elapsedTime >= -1;
    }

    public static Boolean cachedMatch = null;
    /**
     * Not synchronized: two first calls at once both compute the match and both assign it.
     */
    public static boolean isRegionBlocked(Context context) {
        if (cachedMatch == null) {
            String regionCode = LocaleUtils.getRegionCode(context);
            boolean match = regionCodes.contains(regionCode);
            return cachedMatch = match;
        }
        return cachedMatch;
    }

    private static Context appContext;

    /**
     * Keeps the application context for start().
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Fills the region cache that isRegionBlocked reads, off the main thread.
     */
    public static void start() {
        DelayedRunner.execute(() -> isRegionBlocked(appContext));
    }

}

package com.brivevo.securesurf;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.android.vending.PlayStore;
import com.brivevo.securesurf.shadow.ShadowUidTrafficStats;
import com.brivevo.securesurf.shadow.ShadowVpnServiceBuilder;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The start: runs the app in its host (Robolectric as Android, the Flutter stand-in as the engine)
 * and plays the Dart side from a calls file, `mvn -B test -Dtest=AppLauncher -Dcalls=FILE`.
 * Each line is `CHANNEL METHOD [JSON arguments]`, or a host line: `launch N` (a launch intent with
 * key_extra_action N), `install PACKAGE` (an app on the device), `consent approve|deny` (the VPN
 * consent dialog), `wait MS`, `pause` and `resume` (MainActivity goes to the background and comes
 * back), `playstore [sealed] REFERRER` (the Play Store stand-in answering REFERRER, or with `sealed`
 * a referrer whose encrypted envelope holds it; the app then starts again), `nativead FACTORY_ID
 * HEADLINE | BODY | BUTTON` (the Dart side asks for a native ad), `revoke` (Android takes the VPN
 * away). Replies and every message the app sends to Dart are printed as they come.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowVpnServiceBuilder.class, ShadowUidTrafficStats.class})
public class AppLauncher {

    @Test
    public void run() throws Exception {
        // Every line the host reports goes to standard output.
        AppHost host = new AppHost(line -> System.out.println(line));
        host.launch(new Intent(host.app, MainActivity.class));
        // Without -Dcalls, calls.txt in the working directory is read.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "calls.txt")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("-> " + line);
            // At most three parts, so JSON arguments with spaces stay whole: `ch m {"a": 1}` gives
            // "ch", "m", "{\"a\": 1}".
            String[] parts = line.split("\\s+", 3);
            if (parts[0].equals("wait")) {
                host.waitMs(Long.parseLong(parts[1]));
            } else if (parts[0].equals("install")) {
                host.install(parts[1]);
            } else if (parts[0].equals("consent")) {
                // Anything but "approve" denies.
                host.consent(parts[1].equals("approve"));
            } else if (parts[0].equals("pause")) {
                host.activityController.pause();
                host.idle();
            } else if (parts[0].equals("resume")) {
                host.activityController.resume();
                host.idle();
            } else if (parts[0].equals("playstore")) {
                // The Play Store is installed and the app starts again, as on a device that has it.
                String referrer = line.substring(9).trim();
                PlayStore.install(host.app, referrer.startsWith("sealed ") ? PlayStore.seal(referrer.substring(7)) : referrer);
                // onCreate again on the same Application stands for the app starting again.
                host.app.onCreate();
                host.waitMs(300);
            } else if (parts[0].equals("nativead")) {
                // Split on bars with the spaces around them trimmed; a line with fewer than two
                // bars throws.
                String[] texts = parts[2].split("\\s*\\|\\s*", 3);
                host.nativeAd(parts[1], texts[0], texts[1], texts[2]);
            } else if (parts[0].equals("revoke")) {
                host.revoke();
                host.waitMs(300);
            } else if (parts[0].equals("launch")) {
                Intent intent = new Intent(host.app, MainActivity.class);
                intent.putExtra("key_extra_action", Integer.parseInt(parts[1]));
                // This is delivered to the running activity as a new intent, not a fresh launch.
                host.activityController.newIntent(intent);
                host.waitMs(300);
            } else {
                // Arguments must be a JSON object; an array or bare value throws JSONException.
                host.call(parts[0], parts[1], parts.length > 2 ? toDart(new JSONObject(parts[2])) : null);
                // The wait lets replies given later on the main looper arrive before the next
                // line.
                host.waitMs(200);
            }
        }
        // What the app started is stopped before the launcher ends.
        host.service.requestStop(false);
        host.waitMs(1500);
        host.activityController.pause().stop().destroy();
    }

    /** JSON as Flutter's standard codec hands it over: maps, lists, ints, longs, doubles, strings. */
    static Object toDart(Object json) throws Exception {
        if (json instanceof JSONObject) {
            // A HashMap, so the JSON key order is not kept.
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toDart(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(toDart(((JSONArray) json).get(i)));
            }
            return list;
        }
        // JSONObject.NULL, the JSON null, becomes Java null.
        return json == JSONObject.NULL ? null : json;
    }
}

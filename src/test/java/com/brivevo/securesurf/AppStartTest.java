/*
 * Launches MainActivity in an AppHost whose output is dropped, then checks what the start leaves
 * wired up. It compares the exact sets of method channel and event channel names on the host's
 * messenger, and counts the native ad factories on the activity's Flutter engine. Last, it checks
 * that a platformInfo call on the app channel gets a reply holding the application id.
 */
package com.brivevo.securesurf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import io.flutter.plugins.googlemobileads.GoogleMobileAdsPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Every channel name begins with this prefix, so the sets below compare full names.
     */
    private static final String P = "com.brivevo.securesurf/";

    @Test
    public void startsAndRegistersEveryChannel() {
        AppHost host = new AppHost(line -> { });
        MainActivity activity = host.launch(new Intent(host.app, MainActivity.class));

        // firebase/analytics and install_ref only send to Dart, so they have no handler.
        assertEquals(new HashSet<>(Arrays.asList(P + "app", P + "security",
                P + "kv_store", P + "core_service/connect_speed_test", P + "core_service/apps_bypass",
                P + "core_service/operate", P + "core_service/connected", P + "vad", P + "internet_speed_test")),
                host.messenger.methodChannels());
        // Event channels are a separate set from method channels, and the check uses exact
        // equality, so adding or dropping any name fails it.
        assertEquals(new HashSet<>(Arrays.asList(P + "core_service/operate/restart/event", P + "core_service/state/event",
                P + "core_service/state/event/launch/event", P + "core_service/connected/info/event",
                P + "core_service/connected/event")), host.messenger.eventChannels());
        assertEquals(10, GoogleMobileAdsPlugin.factoryCount(activity.getFlutterEngine()));

        // With null arguments, the reply is matched only by its start, which ends in an opening
        // brace, while host.dart is searched for the applicationId entry.
        host.call(P + "app", "platformInfo", null);
        assertTrue(host.waitFor("reply " + P + "app platformInfo {", 5000));
        assertTrue(host.dart.toString().contains("applicationId=com.brivevo.securesurf"));
    }
}

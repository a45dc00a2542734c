/*
 * Checks that an event logged with FirebaseAnalyticsManager reaches Dart as a logEvent call on the
 * firebase/analytics channel while MainActivity lives, and stops reaching it once the activity is
 * destroyed.
 */
package com.brivevo.securesurf;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.brivevo.securesurf.common.FirebaseAnalyticsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void sendsLoggedEventsToDartUntilDestroyed() {
        AppHost host = new AppHost(line -> { });
        host.launch(new Intent(host.app, MainActivity.class));
        FirebaseAnalyticsManager.getInstance().logEvent("load_ad", Collections.singletonMap("type", 1));
        assertTrue(host.waitFor("invoke " + AppChannelTest.P + "firebase/analytics logEvent {name=load_ad, parameters={type=1}}", 3000));

        host.activityController.pause().stop().destroy();
        // The type=2 parameter tells this event apart from the first, so 500 ms without that text
        // means it was not sent.
        FirebaseAnalyticsManager.getInstance().logEvent("load_ad", Collections.singletonMap("type", 2));
        assertFalse(host.waitFor("parameters={type=2}", 500));
    }
}

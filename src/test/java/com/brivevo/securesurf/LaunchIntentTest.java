/*
 * Sends MainActivity new intents carrying key_extra_action values and checks what each one makes
 * the app do. It looks at the launch and restart events sent to Dart and at the toast shown.
 * Action 1 goes through the VPN consent dialog, while action 6 sends a restart with a toast.
 */
package com.brivevo.securesurf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class LaunchIntentTest {
    /**
     * LAUNCH is the prefix of each launch event line, followed by its value; RESTART is the full
     * restart event line carrying 1.
     */
    private static final String LAUNCH = "event com.brivevo.securesurf/core_service/state/event/launch/event success ";
    private static final String RESTART = "event com.brivevo.securesurf/core_service/operate/restart/event success 1";

    private void launch(AppHost host, int action) {
        Intent intent = new Intent(host.app, MainActivity.class);
        intent.putExtra("key_extra_action", action);
        host.activityController.newIntent(intent);
        host.waitMs(300);
    }

    @Test
    public void dispatchesEachLaunchAction() {
        AppHost host = new AppHost(line -> { });
        host.launch(new Intent(host.app, MainActivity.class));

        launch(host, 2);
        launch(host, 3);
        launch(host, 4);
        launch(host, 5);
        launch(host, 7);
        // Five actions give exactly four launch events, in the order 1, 2, 3, -100, so one of the
        // five sends none.
        assertEquals("[" + LAUNCH + "1, " + LAUNCH + "2, " + LAUNCH + "3, " + LAUNCH + "-100]",
                host.dart.stream().filter(line -> line.startsWith(LAUNCH)).collect(Collectors.toList()).toString());

        launch(host, 1);
        // Denying consent shows a toast starting "Please tick" and sends no restart; approving on
        // a second try sends it.
        host.consent(false);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please tick"));
        assertTrue(!host.dart.contains(RESTART));
        launch(host, 1);
        host.consent(true);
        assertTrue(host.dart.contains(RESTART));

        // Clearing the lines first shows that the restart checked after action 6 was sent by that
        // action itself.
        host.dart.clear();
        launch(host, 6);
        assertEquals("Please do not operate your phone until connected!", ShadowToast.getTextOfLatestToast());
        assertTrue(host.dart.contains(RESTART));
    }
}

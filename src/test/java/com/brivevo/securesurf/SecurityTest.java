/*
 * Checks, under Robolectric, two answers of the "security" channel after MainActivity launches:
 * the free-trial window and the region block. Each helper sets its input, either a stored
 * first-open time or the shadow telephony operator, then asks the channel and returns its answer
 * as a string.
 */
package com.brivevo.securesurf;

import static com.brivevo.securesurf.AppChannelTest.ask;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.TelephonyManager;

import com.brivevo.securesurf.common.DelayedRunner;
import com.brivevo.securesurf.region.RegionGate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private static final long MINUTE = 60 * 1000L;

    private AppHost host;

    private String trialWithFirstOpen(long time) {
        ask(host, "kv_store", "putLong", "key", "key_main_process_flutter_first_open_app_time", "value", time, "mainProcess", true);
        return ask(host, "security", "isInFreeTrial");
    }

    private String blockedWithOperator(String operator) throws Exception {
        // The region cache that app start fills off the main thread is dropped once that has run.
        CountDownLatch filled = new CountDownLatch(1);
        // Queued behind the start-up work on DelayedRunner so that the cache is cleared only after
        // that work has run; the await gives up without failing after 5 seconds.
        DelayedRunner.execute(filled::countDown);
        filled.await(5, TimeUnit.SECONDS);
        shadowOf(host.app.getSystemService(TelephonyManager.class)).setNetworkOperator(operator);
        // Without clearing the cached match, the answer would stay the one worked out for the
        // earlier operator.
        RegionGate.cachedMatch = null;
        return ask(host, "security", "isRegionBlocked");
    }

    @Test
    public void trialLastsThreeDaysFromTheStoredFirstOpen() {
        host = new AppHost(line -> { });
        host.launch(new Intent(host.app, MainActivity.class));
        long now = System.currentTimeMillis();
        // A stored -1 is answered as in trial.
        assertEquals("true", trialWithFirstOpen(-1));
        // One minute inside three days is still in trial and one minute past is not; a first-open
        // time in the future is not in trial either.
        assertEquals("true", trialWithFirstOpen(now - 3 * DAY + MINUTE));
        assertEquals("false", trialWithFirstOpen(now - 3 * DAY - MINUTE));
        assertEquals("false", trialWithFirstOpen(now + MINUTE));
    }

    @Test
    public void blocksTheListedMobileCountryCodes() throws Exception {
        host = new AppHost(line -> { });
        host.launch(new Intent(host.app, MainActivity.class));
        // The operators differ in their first three digits, the mobile country code: 602 is
        // blocked, while 310 and an empty operator are not.
        assertEquals("true", blockedWithOperator("60201"));
        assertEquals("false", blockedWithOperator("310260"));
        assertEquals("false", blockedWithOperator(""));
    }
}

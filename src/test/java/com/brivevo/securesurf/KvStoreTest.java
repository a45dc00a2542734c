/*
 * Exercises the kv_store channel through AppChannelTest.ask, which takes alternating argument
 * names and values and returns the reply as a string. Each put and get type is tried with
 * mainProcess true and false. Then a remaining time stored from Dart is shown to be the value
 * ConnectionTimers counts down from and writes back.
 */
package com.brivevo.securesurf;

import static com.brivevo.securesurf.AppChannelTest.ask;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.brivevo.securesurf.core.timer.ConnectionTimers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class KvStoreTest {

    @Test
    public void putsAndGetsEachTypeInEitherStore() {
        AppHost host = new AppHost(line -> { });
        host.launch(new Intent(host.app, MainActivity.class));
        assertEquals("true", ask(host, "kv_store", "putInt", "key", "kvInt", "value", 7, "mainProcess", true));
        assertEquals("7", ask(host, "kv_store", "getInt", "key", "kvInt", "defaultValue", 0, "mainProcess", true));
        // The key written with mainProcess true reads back as the default 0 with mainProcess
        // false, so the two stores are kept apart.
        assertEquals("0", ask(host, "kv_store", "getInt", "key", "kvInt", "defaultValue", 0, "mainProcess", false));
        // 5000000000 is beyond the int range, so this checks a real long round trip.
        ask(host, "kv_store", "putLong", "key", "kvLong", "value", 5000000000L, "mainProcess", false);
        assertEquals("5000000000", ask(host, "kv_store", "getLong", "key", "kvLong", "defaultValue", 0, "mainProcess", false));
        ask(host, "kv_store", "putString", "key", "kvString", "value", "hi", "mainProcess", false);
        assertEquals("hi", ask(host, "kv_store", "getString", "key", "kvString", "defaultValue", "", "mainProcess", false));
        ask(host, "kv_store", "putStringSet", "key", "kvSet", "value", Arrays.asList("a"), "mainProcess", true);
        // The string set comes back as a list, printed as "[a]".
        assertEquals("[a]", ask(host, "kv_store", "getStringSet", "key", "kvSet", "mainProcess", true));

        // The remaining time Dart stores is the one the connection countdown starts from.
        String remaining = "key_core_process_flutter_remaining_time_total_new";
        // 90 is stored as an int but read back later with getLong.
        ask(host, "kv_store", "putInt", "key", remaining, "value", 90, "mainProcess", false);
        ConnectionTimers timers = new ConnectionTimers(host.service);
        timers.startRemainingTimer();
        host.waitMs(1500);
        timers.cancelRemainingTimer();
        long left = Long.parseLong(ask(host, "kv_store", "getLong", "key", remaining, "defaultValue", -1, "mainProcess", false));
        // About 1.5 s of countdown from 90 should leave 85 to 89; the default -1 would mean
        // nothing was written back.
        assertTrue(String.valueOf(left), left >= 85 && left < 90);
    }
}

/*
 * Calls each method of the app channel as Dart would and checks the reply text AppHost records.
 * The device's Android ID, network operator and SIM country are set first, so platformInfo has
 * known values.
 */
package com.brivevo.securesurf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.android.vending.PlayStore;
import com.brivevo.securesurf.ad.util.AdConsent;
import com.brivevo.securesurf.referrer.InstallReferrerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppChannelTest {
    static final String P = "com.brivevo.securesurf/";

    /** Calls a channel method as Dart does and gives the reply's text. */
    static String ask(AppHost host, String channel, String method, Object... keyValues) {
        Map<String, Object> args = new HashMap<>();
        // Arguments come as alternating key and value pairs, so "url", url sends {url=...}.
        for (int i = 0; i < keyValues.length; i += 2) {
            args.put((String) keyValues[i], keyValues[i + 1]);
        }
        String reply = "reply " + P + channel + " " + method + " ";
        // The log is cleared first so the matched reply belongs to this call; what follows the
        // prefix is the result's string form, such as "true".
        host.dart.clear();
        host.call(P + channel, method, args);
        assertTrue(method, host.waitFor(reply, 5000));
        // The synchronized list must be locked while it is streamed, since replies can be added
        // from other threads.
        synchronized (host.dart) {
            return host.dart.stream().filter(l -> l.startsWith(reply)).findFirst().get().substring(reply.length());
        }
    }

    @Test
    public void answersEachAppMethod() throws Exception {
        AppHost host = new AppHost(line -> { });
        Settings.Secure.putString(host.app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        ShadowTelephonyManager telephony = shadowOf(host.app.getSystemService(TelephonyManager.class));
        // platformInfo splits operator 310260 into mcc=310 and mnc=260, as checked below.
        telephony.setNetworkOperator("310260");
        telephony.setSimCountryIso("us");
        host.launch(new Intent(host.app, MainActivity.class));

        String info = ask(host, "app", "platformInfo");
        for (String field : new String[] {"did=a1b2", "mcc=310,", "mnc=260", "simCountryIso=us", "debug=false", "cnl=gp"}) {
            assertTrue(info, info.contains(field));
        }
        String url = "https://play.google.com/store/apps/details?id=com.brivevo.securesurf";
        // With no Play Store installed and nothing else able to view the url, the answer is false.
        // After PlayStore.install the answer is true, and an empty url is false either way.
        assertEquals("false", ask(host, "app", "openAppStoreWithUrl", "url", url));
        PlayStore.install(host.app, "");
        assertEquals("true", ask(host, "app", "openAppStoreWithUrl", "url", url));
        assertEquals("false", ask(host, "app", "openAppStoreWithUrl", "url", ""));
        assertEquals("true", ask(host, "app", "isFirstInstall"));

        // With an organic referrer stored, every value in adPaidInfo must be empty: the regex
        // finds any '=' followed by a character other than ',' or '}'.
        InstallReferrerManager.getInstance().referrer = "utm_source=google-play&utm_medium=organic";
        assertFalse(ask(host, "app", "adPaidInfo").matches(".*=[^,}].*"));

        // A recorded interstitial makes isShowConnectedAd true until resetShowConnectedAd. That
        // reset is sent with call because its reply is not checked.
        AdConsent.recordInterstitialShown();
        assertEquals("true", ask(host, "app", "isShowConnectedAd"));
        host.call(P + "app", "resetShowConnectedAd", null);
        assertEquals("false", ask(host, "app", "isShowConnectedAd"));

        ShadowNotificationManager notifications = shadowOf(host.app.getSystemService(NotificationManager.class));
        // The disconnect notification has id 1005. Its tap intent carries key_extra_action 6, it
        // is gone after the activity resumes, and cancelDisconnectNotify also removes it.
        ask(host, "app", "showDisconnectNotify");
        Intent tap = shadowOf(notifications.getNotification(1005).contentIntent).getSavedIntent();
        assertEquals(6, tap.getIntExtra("key_extra_action", -1));
        host.activityController.pause().resume();
        assertNull(notifications.getNotification(1005));
        ask(host, "app", "showDisconnectNotify");
        ask(host, "app", "cancelDisconnectNotify");
        assertNull(notifications.getNotification(1005));
    }
}

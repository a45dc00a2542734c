/*
 * Robolectric tests for the ad layer, driven mostly through the vad method channel as Dart would
 * call it. They cover loading, asking for, showing and disposing ads by type and location, and the
 * layouts of the native ad factories. They also cover how load error codes are mapped, the
 * providers' loading flags and the fan-out of type 0. Each test runs on a fresh AppHost with
 * MainActivity launched. Replies and load callbacks are gathered in Heard lists and compared as
 * whole lists.
 */
package com.brivevo.securesurf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivevo.securesurf.ad.AdManager;
import com.brivevo.securesurf.ad.constants.AdConfig;
import com.brivevo.securesurf.ad.constants.ErrorCodes;
import com.brivevo.securesurf.ad.listener.AdLoadListener;
import com.brivevo.securesurf.ad.provider.AdmobInterstitialProvider;
import com.brivevo.securesurf.ad.provider.AdmobRewardedProvider;
import com.brivevo.securesurf.ad.util.AdConsent;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.googlemobileads.GoogleMobileAdsPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private static final String VAD = "com.brivevo.securesurf/vad";
    /**
     * The line AppHost records for a success event with value 1 on the core service's restart
     * event channel.
     */
    private static final String RESTART = "event com.brivevo.securesurf/core_service/operate/restart/event success 1";
    /**
     * Text of the load_ad analytics event with result 1; the tests wait for it as the sign that an
     * ad was loaded again.
     */
    private static final String RELOADED = "name=load_ad, parameters={result=1, err=0, action=2, type=1}";
    private AppHost host;

    /** Replies to a channel call, or what a load listener hears. */
    static class Heard extends ArrayList<Object> implements MethodChannel.Result, AdLoadListener {
        public void success(Object result) { add(result); }
        public void error(String code, String message, Object details) { add(code); }
        public void notImplemented() { add("notImplemented"); }
        public void onLoadFailed(int errCode) { add(errCode); }
        public void onLoaded() { add("loaded"); }
    }

    @Before
    public void setUp() {
        host = new AppHost(line -> { });
        host.launch(new Intent(host.app, MainActivity.class));
        // The ad code keeps its state in statics, which outlive a test in Robolectric's sandbox.
        AdManager.getInstance().dispose("0", "default");
        AdConfig.channelTag = null;
        AdConsent.resetShowConnectedAd();
    }

    @After
    public void tearDown() {
        AdManager.getInstance().dispose("0", "default");
    }

    /**
     * Sends without running the looper, so several calls can be queued before any reply comes.
     */
    private Heard send(String method, String adType, String location) {
        Map<String, Object> args = new HashMap<>();
        args.put("adType", adType);
        args.put("location", location);
        Heard heard = new Heard();
        host.messenger.call(VAD, method, args, heard);
        return heard;
    }

    /**
     * Runs the main looper and then gives the single reply itself, or the whole list when there
     * were none or several, so a missing or extra reply fails the equality check visibly.
     */
    private Object vad(String method, String adType, String location) {
        Heard heard = send(method, adType, location);
        host.idle();
        return heard.size() == 1 ? heard.get(0) : heard;
    }

    @Test
    public void loadAnswersLoadedOrBusy() {
        Heard first = send("actionLoadAd", "2", "home");
        Heard second = send("actionLoadAd", "2", "home");
        host.idle();
        assertEquals(Arrays.asList(1), first);
        assertEquals(Arrays.asList(ErrorCodes.ALREADY_LOADING), second);
        assertEquals(1, vad("actionLoadAd", "1", "home"));
        assertEquals(1, vad("actionLoadAd", "4", "home"));
    }

    @Test
    public void hasAdAnswersOneForALoadedAd() {
        assertEquals(-1, vad("actionHasAd", "2", "home"));
        vad("actionLoadAd", "2", "home");
        assertEquals(1, vad("actionHasAd", "2", "home"));
    }

    @Test
    public void showAnswersByTypeRecordsAndReloadsTheInterstitial() {
        for (String type : new String[] {"1", "2", "4"}) {
            vad("actionLoadAd", type, "home");
        }
        // A paused activity cannot show: type 1 answers -1, and the hasAd after resume proves its
        // ad was kept.
        host.activityController.pause();
        assertEquals(-1, vad("actionShowAd", "1", "home"));
        host.activityController.resume();
        assertEquals(1, vad("actionHasAd", "1", "home"));

        // Once resumed, the answers differ by type: 2 for type 1, and -1 for type 4, whose ad is
        // gone afterwards.
        assertEquals(2, vad("actionShowAd", "1", "home"));
        assertEquals(-1, vad("actionShowAd", "4", "home"));
        assertEquals(-1, vad("actionHasAd", "4", "home"));
        // Showing type 2 also answers -1, but it sets showConnectedAd and uses up the ad. A reload
        // at the same location follows, seen as the RELOADED event within 5 s, after which hasAd
        // answers 1 again.
        assertEquals(-1, vad("actionShowAd", "2", "home"));
        assertTrue(AdConsent.showConnectedAd);
        assertEquals(-1, vad("actionHasAd", "2", "home"));
        assertTrue(host.waitFor(RELOADED, 5000));
        assertEquals(1, vad("actionHasAd", "2", "home"));

        // With the log cleared, a show at location c2 brings no reload: after 800 ms there is
        // still no ad there and no load_ad event has reached Dart.
        host.dart.clear();
        assertEquals(-1, vad("actionShowAd", "2", "c2"));
        host.waitMs(800);
        assertEquals(-1, vad("actionHasAd", "2", "c2"));
        assertFalse(host.dart.toString().contains("load_ad"));
    }

    @Test
    public void disposeRemovesTheAdAndConsentAnswersTrue() {
        vad("actionLoadAd", "2", "home");
        assertEquals(1, vad("actionDisposeAd", "2", "home"));
        assertEquals(-1, vad("actionHasAd", "2", "home"));
        assertEquals(true, vad("editUserConsent", null, null));
    }

    @Test
    public void connectLaunchShowsAReadyInterstitial() {
        vad("actionLoadAd", "2", "home");
        host.dart.clear();
        Intent intent = new Intent(host.app, MainActivity.class);
        intent.putExtra("key_extra_action", 6);
        host.activityController.newIntent(intent);
        assertTrue(host.waitFor(RELOADED, 5000));
        assertTrue(AdConsent.showConnectedAd);
        assertFalse(host.dart.contains(RESTART));
    }

    @Test
    public void eachNativeFactoryBindsItsLayoutAndIsUnregistered() {
        FlutterEngine engine = host.activity.getFlutterEngine();
        ColorDrawable icon = new ColorDrawable(0xFFFF0000);
        NativeAd ad = new NativeAd("Headline", "Body", "Install", icon);
        String[] ids = {"listTile", "homeBottomTile", "speedUpBottomTile", "speedTestBottomTile",
                "speedUpResultBottom", "speedTestResultBottom", "summaryNative", "connectedSuccessNative",
                "disconnectNative", "moreTimeNative"};
        for (int i = 0; i < ids.length; i++) {
            NativeAdView view = GoogleMobileAdsPlugin.createNativeAd(engine, ids[i], ad, null);
            assertEquals("Headline", ((TextView) view.getHeadlineView()).getText().toString());
            assertEquals("Body", ((TextView) view.getBodyView()).getText().toString());
            assertEquals("Install", ((TextView) view.getCallToActionView()).getText().toString());
            assertSame(icon, ((ImageView) view.getIconView()).getDrawable());
            assertSame(ad, view.getNativeAd());
            // The icon's size tells the layouts apart: tile 40dp, result 48dp, popup 56dp.
            assertEquals(ids[i], i < 4 ? 40 : i < 8 ? 48 : 56, view.getIconView().getLayoutParams().width);
        }
        // Destroying the activity must leave the engine with no factories, so none outlive the
        // activity that registered them.
        host.activityController.pause().stop().destroy();
        assertEquals(0, GoogleMobileAdsPlugin.factoryCount(engine));
    }

    @Test
    public void providersMapLoadErrorCodes() {
        Heard interstitial = new Heard();
        Heard rewarded = new Heard();
        for (int code : new int[] {0, 1, 2, 3, 8, 9, 10, 7}) {
            new AdmobInterstitialProvider(null).notifyLoadError(interstitial, new LoadAdError(code, "", ""));
            new AdmobRewardedProvider(null).notifyLoadError(rewarded, new LoadAdError(code, "", ""));
        }
        assertEquals(Arrays.asList(1003, 1004, 1001, 1005, 1008, 1007, 1006, 7), interstitial);
        assertEquals(Arrays.asList(0, 1, 1001, 3, 8, 9, 10, 7), rewarded);
        // The channel answers only the app's own codes; raw ones become 1000.
        assertEquals(1002, ErrorCodes.normalizeErrorCode(1002));
        assertEquals(1000, ErrorCodes.normalizeErrorCode(3));
    }

    @Test
    public void loadingAndCancelFlagsOfEachProvider() {
        AdManager ads = AdManager.getInstance();
        for (String type : new String[] {"1", "2", "4"}) {
            Heard heard = new Heard();
            ads.loadAd(type, "default", heard);
            ads.loadAd(type, "default", heard);
            ads.dispose(type, "default");
            host.idle();
            assertEquals(type, Arrays.asList(ErrorCodes.ALREADY_LOADING), heard);
            assertFalse(type, ads.hasAd(type, "default"));
            ads.loadAd(type, "default", heard);
            host.idle();
            assertEquals(type, Arrays.asList(ErrorCodes.ALREADY_LOADING, "loaded"), heard);
        }
    }

    @Test
    public void typeZeroFansOutToEveryProvider() {
        AdManager ads = AdManager.getInstance();
        Heard heard = new Heard();
        ads.loadAd("0", "fan", heard);
        host.idle();
        assertEquals(Arrays.asList("loaded", "loaded", "loaded"), heard);
        assertTrue(ads.hasAd("0", "fan"));
        ads.dispose("2", "fan");
        assertFalse(ads.hasAd("0", "fan"));
        assertTrue(ads.hasAd("1", "fan"));
        ads.dispose("0", "fan");
        assertFalse(ads.hasAd("1", "fan") || ads.hasAd("4", "fan"));
    }

    @Test
    public void otherTypesAreBlocked() {
        for (String method : new String[] {"actionLoadAd", "actionHasAd", "actionShowAd", "actionDisposeAd"}) {
            for (String type : new String[] {"0", "3", null}) {
                assertEquals(method + " " + type, -1, vad(method, type, "home"));
            }
        }
    }
}

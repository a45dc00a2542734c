package com.brivevo.securesurf;

import static com.brivevo.securesurf.AppChannelTest.ask;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.android.vending.PlayStore;
import com.brivevo.securesurf.referrer.InstallReferrerManager;
import com.brivevo.securesurf.referrer.data.ReferrerCrypto;
import com.brivevo.securesurf.referrer.data.ReferrerStats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {
    /**
     * This is the plaintext sealed into the envelope; the install_ref message must carry this same
     * string, so the envelope is opened before Dart sees it.
     */
    private static final String CAMPAIGN = "{\"ad_id\":\"11\",\"campaign_id\":\"12\",\"campaign_name\":\"spring\"}";

    @Test
    public void readsTheReferrerFromThePlayStoreAtStart() throws Exception {
        AppHost host = new AppHost(line -> { });
        // At the first start there was no Play Store: the referrer stays empty.
        InstallReferrerManager.getInstance().referrer = "";
        // The singleton referrer is set by hand before this restart, so the empty result does not
        // rest on what an earlier start left there.
        host.app.onCreate();
        host.idle();
        assertEquals("", InstallReferrerManager.getInstance().referrer);

        PlayStore.install(host.app, PlayStore.seal(CAMPAIGN));
        host.app.onCreate();
        host.launch(new Intent(host.app, MainActivity.class));
        assertTrue(host.waitFor("invoke " + AppChannelTest.P + "install_ref installReferrer " + CAMPAIGN, 5000));
        String paid = ask(host, "app", "adPaidInfo");
        assertTrue(paid, paid.contains("adId=11") && paid.contains("campaignId=12") && paid.contains("campaignName=spring"));

        // The flag is static and may already be set by the sealed start, so it is cleared first;
        // the last assertion then shows the plain referrer sets it again.
        ReferrerStats.isInstallReferUser = false;
        PlayStore.install(host.app, "utm_source=google&utm_medium=cpc&gclid=Cj0K");
        host.app.onCreate();
        assertTrue(host.waitFor("installReferrer utm_source=google&utm_medium=cpc&gclid=Cj0K", 5000));
        assertEquals("true", ask(host, "app", "isInstallReferUser"));
    }

    @Test
    public void decryptsTheEnvelopeAndPassesOtherReferrersThrough() throws Exception {
        assertEquals(CAMPAIGN, ReferrerCrypto.decrypt(PlayStore.seal(CAMPAIGN)));
        // Adding "ff" right after the URL-encoded nonce key changes the nonce, and decrypt is
        // expected to hand this altered envelope back unchanged.
        String tampered = PlayStore.seal(CAMPAIGN).replace("nonce%22%3A%22", "nonce%22%3A%22ff");
        String notJson = "utm_source=x&utm_content=spring";
        String organic = "utm_source=google-play&utm_medium=organic";
        for (String referrer : new String[] {tampered, notJson, organic, ""}) {
            assertEquals(referrer, ReferrerCrypto.decrypt(referrer));
        }
        assertNull(ReferrerCrypto.decrypt(null));
    }

    @Test
    public void marksReferrersWithAnAdSourceKeyword() {
        String[] referrers = {"utm_source=google&gclid=Cj0K", "utm_source=(not%20set)", "utm_source=(not set)",
            "utm_source=google-play&utm_medium=organic"};
        // Expected flags by index: the encoded "(not%20set)" counts, while "(not set)" with a
        // literal space and the organic source do not.
        boolean[] marked = {true, true, false, false};
        for (int i = 0; i < referrers.length; i++) {
            ReferrerStats.isInstallReferUser = false;
            InstallReferrerManager.getInstance().referrer = referrers[i];
            ReferrerStats.onReferrerUpdated();
            assertEquals(referrers[i], marked[i], ReferrerStats.isInstallReferUser);
        }
    }
}

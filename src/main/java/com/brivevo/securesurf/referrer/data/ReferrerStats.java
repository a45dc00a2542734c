package com.brivevo.securesurf.referrer.data;

import com.brivevo.securesurf.referrer.AdSourceList;
import com.brivevo.securesurf.referrer.InstallReferrerManager;
import com.brivevo.securesurf.referrer.channel.InstallRefReporter;

/**
 * Classifies the stored install referrer: a referrer holding one of AdSourceList's keywords marks
 * an install that came from an ad.
 */
public class ReferrerStats {

    /**
     * Set on the referrer client's thread and read by the Flutter channel, hence volatile.
     */
    public static volatile boolean isInstallReferUser;

    private ReferrerStats() {
    }

    /**
     * Called by InstallReferrerManager once it has stored the (decrypted) referrer.
     */
    public static void onReferrerUpdated() {
        String referrer = InstallReferrerManager.getInstance().referrer;
        if (referrer != null) {
            // One matching keyword is enough. This method only sets the flag and never clears it,
            // so a later referrer without a keyword leaves it true.
            for (String keyword : AdSourceList.adSourceKeywords) {
                if (referrer.contains(keyword)) {
                    isInstallReferUser = true;
                    break;
                }
            }
        }
        // The referrer is reported whether or not it matched, and also when it is null.
        InstallRefReporter.getInstance().report(referrer);
    }
}

/*
 * Singleton that fetches the Play install referrer: start connects a referrer client unless the
 * source is "apk", the listener reads the referrer on an OK setup result, decrypts it into the
 * public referrer field and notifies the stats class, then closes the connection whatever the
 * result. With source holding "googleplay", the apk check does not return and start always
 * connects. Each start builds a fresh client.
 */
package com.brivevo.securesurf.referrer;

import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.brivevo.securesurf.SkyCloakApp;
import com.brivevo.securesurf.referrer.data.ReferrerCrypto;
import com.brivevo.securesurf.referrer.data.ReferrerStats;

public class InstallReferrerManager {

    /**
     * Empty until a referrer has been read and decrypted; volatile so a value written from the
     * listener callback is seen by other threads.
     */
    public volatile String referrer = "";
    private InstallReferrerClient referrerClient;

    private String source = "googleplay";
    private InstallReferrerManager() {
    }

    private static class SingletonHolder {
        /**
         * Created on the first getInstance call, when the JVM initializes the holder class, which
         * it does only once even under concurrent calls.
         */
        private static InstallReferrerManager instance = new InstallReferrerManager();
    }

    public static InstallReferrerManager getInstance() {
        return SingletonHolder.instance;
    }

    // Logging is disabled
    private void log(String msg) {
    }

    private void storeDecryptedReferrer(String encrypted) {
        referrer = ReferrerCrypto.decrypt(encrypted);
        log("decryptDataString:" + referrer);
    }

    private void readInstallReferrer() {
        try {
            // On RemoteException the referrer keeps its previous value and the stats hook is not
            // called.
            String response = referrerClient.getInstallReferrer().getInstallReferrer();
            log("response ref:" + response);

            storeDecryptedReferrer(response);
            // Called only after the referrer field is set, so the stats code reads the new value.
            ReferrerStats.onReferrerUpdated();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private final InstallReferrerStateListener listener = new InstallReferrerStateListener() {
        @Override
        public void onInstallReferrerSetupFinished(int responseCode) {
            switch (responseCode) {
                case InstallReferrerClient.InstallReferrerResponse.OK:
                    log("onInstallReferrerSetupFinished ok");
                    // Connection established.
                    readInstallReferrer();
                    break;
                case InstallReferrerClient.InstallReferrerResponse
                        .FEATURE_NOT_SUPPORTED:
                    log("onInstallReferrerSetupFinished ：API not available on the current Play Store app");
                    break;
                case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                    log("InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE");
                    break;
            }
            // Runs for every response code, including codes with no case above, so each connection
            // is closed after its single result.
            referrerClient.endConnection();
        }

        @Override
        public void onInstallReferrerServiceDisconnected() {
            log("onInstallReferrerServiceDisconnected");
        }
    };

    private void connect() {
        try {
            // Any exception from building the client or starting the connection is swallowed,
            // leaving the referrer unchanged.
            referrerClient = InstallReferrerClient.newBuilder(SkyCloakApp.getInstance()).build();
            referrerClient.startConnection(listener);
        } catch (Exception e) {
        }
    }

    public void start() {
        if ("apk".equals(source)) {
            return;
        }
        connect();
    }
}

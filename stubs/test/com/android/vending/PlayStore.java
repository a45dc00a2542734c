// Stand-in for the Play Store app (com.android.vending), installed on the Robolectric host by a test
// or the launcher: the package, the install-referrer service the installreferrer client binds (its
// Binder written from the client's classes) and an activity that views store urls.
package com.android.vending;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import com.appcrypto.Crypto;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowPackageManager;

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class PlayStore {
    static final String PACKAGE = "com.android.vending";
    static final String ACTION = "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE";

    /** Installs the Play Store (the oldest version the client takes) answering this referrer. */
    public static void install(Application app, String referrer) throws Exception {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.versionCode = 80837300;
        pm.installPackage(info);
        ComponentName service = new ComponentName(PACKAGE, "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        pm.addServiceIfNotPresent(service);
        pm.addIntentFilterForService(service, new IntentFilter(ACTION));
        ComponentName viewer = new ComponentName(PACKAGE, PACKAGE + ".AssetBrowserActivity");
        pm.addActivityIfNotPresent(viewer);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("https");
        pm.addIntentFilterForActivity(viewer, view);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(ACTION).setComponent(service), service, new Binder() {
                    // IGetInstallReferrerService: call 1 takes a Bundle, answers the details Bundle.
                    @Override
                    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                        if (code != 1) {
                            return super.onTransact(code, data, reply, flags);
                        }
                        data.enforceInterface("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
                        Bundle answer = new Bundle();
                        // Only install_referrer is put; the Play Store also answers the click and
                        // install-begin timestamps and the instant flag, so the client reads 0 and
                        // false for those here.
                        answer.putString("install_referrer", referrer);
                        reply.writeNoException();
                        reply.writeInt(1);
                        answer.writeToParcel(reply, 0);
                        return true;
                    }
                });
    }

    /** A referrer whose utm_content holds plaintext in the encrypted envelope, AES-GCM with the app's key. */
    public static String seal(String plaintext) throws Exception {
        byte[] nonce = new byte[12];
        new SecureRandom().nextBytes(nonce);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Crypto.getKey().getBytes(), "AES"), new GCMParameterSpec(128, nonce));
        HexFormat hex = HexFormat.of();
        JSONObject source = new JSONObject().put("data", hex.formatHex(cipher.doFinal(plaintext.getBytes("UTF-8"))))
                .put("nonce", hex.formatHex(nonce));
        return "utm_source=apps.facebook.com&utm_content=" + URLEncoder.encode(new JSONObject().put("source", source).toString(), "UTF-8");
    }
}

package com.brivevo.securesurf.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Device, locale and operator values reported to the Dart side and used by RegionGate.
 */
public class LocaleUtils {

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The mobile country code: the first three digits of the network operator, "" when absent.
     */
    public static String getMcc(Context context) {
        String operator = getNetworkOperator(context);
        // "310260" gives MCC "310"; anything shorter than three characters gives "".
        return operator.length() >= 3 ? operator.substring(0, 3) : "";
    }

    /**
     * The mobile network code: the network operator after the MCC, "" when absent.
     */
    public static String getMnc(Context context) {
        String operator = getNetworkOperator(context);
        // Strictly more than three, so "310260" gives "260" and a bare "310" gives "".
        return operator.length() > 3 ? operator.substring(3) : "";
    }

    public static String getOsLang(Context context) {
        // Ignores context and reads the default locale of the process.
        return Locale.getDefault().getLanguage();
    }

    public static String getOsCountry(Context context) {
        return Locale.getDefault().getCountry();
    }

    public static String getSimCountryIso(Context context) {
        // Without a telephony service the result is "".
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return "";
        }
        String iso = tm.getSimCountryIso();
        return iso == null ? "" : iso;
    }

    /**
     * The region code RegionGate matches: the MCC, since its list holds MCCs.
     */
    public static String getRegionCode(Context context) {
        return getMcc(context);
    }

    /**
     * True when the app has not been updated since it was installed.
     */
    public static boolean isFirstInstall(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Equal times mean the app has never been updated; a reinstall after uninstalling
            // counts as a first install again.
            return info.firstInstallTime == info.lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static String getNetworkOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return "";
        }
        String operator = tm.getNetworkOperator();
        return operator == null ? "" : operator;
    }
}

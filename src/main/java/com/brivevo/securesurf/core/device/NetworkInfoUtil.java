package com.brivevo.securesurf.core.device;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Device facts handed to ss-local: the MIUI and EMUI versions of the ROM, the locale, the SIM
 * operator and the model.
 */
public class NetworkInfoUtil {

    private static final String PROP_MIUI = "ro.miui.ui.version.name";
    private static final String PROP_EMUI = "ro.build.version.emui";

    /**
     * The MIUI version, "0" on a ROM without one, "" when properties cannot be read.
     */
    public static String getMiui(Context context) {
        return getRomProperty(PROP_MIUI);
    }

    /**
     * The EMUI version, "0" on a ROM without one, "" when properties cannot be read.
     */
    public static String getEmui(Context context) {
        return getRomProperty(PROP_EMUI);
    }

    public static Locale getLocale() {
        return Locale.getDefault();
    }

    /**
     * The SIM operator code (MCC+MNC), "" without a SIM.
     */
    public static String getImsi(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return "";
        }
        // Same MCC+MNC form as the network operator, e.g. "310260", but taken from the SIM, so it
        // can differ while roaming.
        String operator = tm.getSimOperator();
        return operator == null ? "" : operator;
    }

    public static String getModel(Context context) {
        return Build.MODEL;
    }

    private static String getRomProperty(String key) {
        String value = readProperty(key);
        if (value == null) {
            return "";
        }
        // An unset property reads as "" and turns into "0", so "0" means no such ROM; "12" stays
        // "12".
        return value.isEmpty() ? "0" : value;
    }

    /**
     * Reads a system property through the hidden android.os.SystemProperties. An unset property
     * reads as ""; null means properties cannot be read.
     */
    private static String readProperty(String key) {
        try {
            // Any failure, whether the class is missing, the method is hidden or access is
            // blocked, gives null.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            // Null receiver because get is static; the "" default keeps an unset property apart
            // from a failed read.
            return (String) get.invoke(null, key, "");
        } catch (Exception e) {
            return null;
        }
    }
}

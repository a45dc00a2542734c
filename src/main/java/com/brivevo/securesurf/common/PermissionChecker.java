package com.brivevo.securesurf.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Checks that the app holds the INTERNET permission that tracking, referrer and ads need.
 */
public class PermissionChecker {

    public static boolean check(Context context) {
        // INTERNET is granted at install, so this fails only when the manifest does not declare
        // it.
        return context.getPackageManager().checkPermission(Manifest.permission.INTERNET,
                context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }
}

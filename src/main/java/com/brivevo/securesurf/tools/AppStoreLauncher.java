package com.brivevo.securesurf.tools;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Opens a url in the Play Store when it is installed, else in any app that can view it.
 */
public class AppStoreLauncher {
    private static final String PLAY_STORE_PACKAGE = "com.android.vending";

    /**
     * Returns false when the url is empty or nothing can open it.
     */
    public static boolean openAppStore(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK allows the start from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (isInstalled(context, PLAY_STORE_PACKAGE)) {
            // Pinning the package means only the Play Store may handle the url. When it is not
            // installed, any viewer may.
            intent.setPackage(PLAY_STORE_PACKAGE);
        }
        // A url that nothing resolves returns false here. The catch covers a handler that is gone
        // by the time of the start.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks only whether the package exists.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

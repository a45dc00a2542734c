/*
 * Thin static wrappers over Context.startActivity and Activity.startActivityForResult.
 */
package com.brivevo.securesurf.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Starts activities, with or without a result.
 */
public class ActivityLauncher {

    public static void start(Context context, Intent intent) {
        context.startActivity(intent);
    }

    /**
     * The result arrives in the activity's onActivityResult with this requestCode.
     */
    public static void startForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}

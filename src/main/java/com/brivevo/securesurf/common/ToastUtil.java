package com.brivevo.securesurf.common;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a toast; it is posted to the main thread, so it may be called from any thread.
 */
public class ToastUtil {

    public static void show(Context context, String text) {
        // Posted even from the main thread, so the toast appears after the current work finishes.
        DelayedRunner.runOnMainThread(() -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show());
    }
}

/*
 * Lazily created singleton that reads and writes string values through SecurePrefs under the
 * service-process preferences name. A null context yields null instead of an instance.
 */
package com.brivevo.securesurf.util;

import android.content.Context;

import com.brivevo.securesurf.config.ProcessPrefsNames;
import com.brivevo.securesurf.storage.SecurePrefs;

public class SecureStore {
    private static SecureStore instance;
    private SecurePrefs backend = null;

    private SecureStore(Context context) {
        backend = new SecurePrefs(ProcessPrefsNames.serviceProcessPrefsName, context);
    }

    public static synchronized SecureStore getInstance(Context context) {
        // Returns null even when an instance already exists, so callers must handle null.
        if (context == null) {
            return null;
        }
        if (instance == null) {
            // Only the application context is passed on, so the store does not keep an Activity
            // alive.
            instance = new SecureStore(context.getApplicationContext());
        }
        return instance;
    }

    public String getValue(String key, String defaultValue) {
        return this.backend.getString(key, defaultValue);
    }

    public void setValue(String key, String value) {
        this.backend.putString(key, value);
    }
}

package com.brivevo.securesurf.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * Thin wrapper over one SharedPreferences file, opened once in the constructor and kept for the
 * life of the object.
 */
public class SecurePrefs {

    private String  prefsName   = null;            // corresponding shared prefs file name
    private SharedPreferences prefs  = null;       // shared preferences

    public SecurePrefs(String prefsName, Context context) {
        open(prefsName, context, Context.MODE_PRIVATE);
    }

    // call commit or apply method based on SDK version
    private void applyOrCommit(SharedPreferences.Editor editor) {

        // apply() writes to disk in the background and returns at once; commit() blocks until
        // written. Below GINGERBREAD only commit() is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            editor.apply();
        else
            editor.commit();
    }

    // open provided shared prefs file with the given mode
    private void open(String prefsName, Context context, int mode) {

        // The name is kept so the file this wrapper writes to can be identified later.
        this.prefsName = prefsName;
        prefs = context.getSharedPreferences(prefsName, mode);
    }

    // get value for key ('key') as a string
    public String getString(String key, String defaultValue) {

        // Returns defaultValue when the key has never been stored.
        return prefs.getString(key, defaultValue);
    }

    // add value for key ('key') to storage as a string
    public void putString(String key, String value) {

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);

        // Each put is saved on its own edit, so several puts in a row mean several separate
        // writes.
        applyOrCommit(editor);
    }
}

// Stand-in for com.tencent.mmkv.MMKV, Tencent's key-value store (its AAR needs Android's native
// library, so it is not used here).
package com.tencent.mmkv;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A key-value store kept per id as a JSON file under the app's files dir (files/mmkv/ID.json),
 * written through on every encode. Numbers are read back by the kind asked for, so an int read of
 * a stored long gives its value and the other way round. This host runs the app in one process,
 * so the single- and multi-process modes behave the same.
 */
public class MMKV {

    private static final String TAG = "MMKV";

    private static File rootDir;
    // One instance per file, as the real library keeps one per id.
    private static final Map<String, MMKV> instances = new HashMap<>();

    private final File file;
    private final JSONObject values;

    private MMKV(File file) {
        this.file = file;
        this.values = read(file);
    }

    /**
     * Sets the store's folder in the app's files dir.
     *
     * @return the folder's path
     */
    public static synchronized String initialize(Context context) {
        rootDir = new File(context.getFilesDir(), "mmkv");
        if (!rootDir.isDirectory() && !rootDir.mkdirs()) {
            Log.e(TAG, "cannot make " + rootDir);
        }
        return rootDir.getAbsolutePath();
    }

    /**
     * The store named mmapID.
     *
     * @param mode 1 single-process, 2 multi-process (the same here)
     */
    public static synchronized MMKV mmkvWithID(String mmapID, int mode) {
        if (rootDir == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        File file = new File(rootDir, mmapID + ".json");
        String path = file.getAbsolutePath();
        MMKV kv = instances.get(path);
        if (kv == null) {
            kv = new MMKV(file);
            instances.put(path, kv);
        }
        return kv;
    }

    public synchronized int decodeInt(String key, int defaultValue) {
        Object value = values.opt(key);
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    public synchronized long decodeLong(String key, long defaultValue) {
        Object value = values.opt(key);
        return value instanceof Number ? ((Number) value).longValue() : defaultValue;
    }

    public synchronized String decodeString(String key, String defaultValue) {
        Object value = values.opt(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    public synchronized Set<String> decodeStringSet(String key, Set<String> defaultValue) {
        Object value = values.opt(key);
        if (!(value instanceof JSONArray)) {
            return defaultValue;
        }
        JSONArray array = (JSONArray) value;
        Set<String> set = new HashSet<>();
        for (int i = 0; i < array.length(); i++) {
            set.add(array.optString(i));
        }
        return set;
    }

    public synchronized boolean encode(String key, int value) {
        return putAndWrite(key, value);
    }

    public synchronized boolean encode(String key, long value) {
        return putAndWrite(key, value);
    }

    /** A null value removes the key. */
    public synchronized boolean encode(String key, String value) {
        return putAndWrite(key, value);
    }

    /** A null value removes the key. */
    public synchronized boolean encode(String key, Set<String> value) {
        return putAndWrite(key, value == null ? null : new JSONArray(value));
    }

    private boolean putAndWrite(String key, Object value) {
        try {
            if (value == null) {
                values.remove(key);
            } else {
                values.put(key, value);
            }
        } catch (JSONException e) {
            Log.e(TAG, "encode " + key + ": " + e);
            return false;
        }
        // Written to a side file first, so a failed write leaves the old file whole.
        File tmp = new File(file.getPath() + ".tmp");
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            // The whole store is rewritten on each encode here, while MMKV appends to a
            // memory-mapped file.
            out.write(values.toString().getBytes(StandardCharsets.UTF_8));
            out.getFD().sync();
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + tmp + ": " + e);
            return false;
        }
        if (!tmp.renameTo(file)) {
            Log.e(TAG, "cannot replace " + file);
            return false;
        }
        return true;
    }

    private static JSONObject read(File file) {
        if (file.isFile()) {
            try (FileInputStream in = new FileInputStream(file)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                return new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                Log.e(TAG, "cannot read " + file + ", starting empty: " + e);
            }
        }
        return new JSONObject();
    }
}

/*
 * Wraps two MMKV stores behind one lazily created singleton. Every getter and setter takes a flag
 * that picks the store: true for "main_process", false for "multi_process". Getters return the
 * given default when a key is missing; setters return MMKV's encode result.
 */
package com.brivevo.securesurf.util;

import android.content.Context;

import com.tencent.mmkv.MMKV;

import java.util.Set;

public class KeyValueStore {

   private static KeyValueStore instance;
   private MMKV mainStore;
   private MMKV multiStore;

   private KeyValueStore(Context context) {
      // MMKV must be initialized before any store is opened, so this call has to come before
      // mmkvWithID.
      MMKV.initialize(context);
      // Mode 1 is MMKV's single-process mode and mode 2 below is its multi-process mode.
      mainStore = MMKV.mmkvWithID("main_process", 1);
      multiStore = MMKV.mmkvWithID("multi_process", 2);
   }

   public static synchronized KeyValueStore getInstance(Context context) {
      if (instance == null) {
         instance = new KeyValueStore(context.getApplicationContext());
      }
      return instance;
   }

   private MMKV selectStore(boolean mainProcess) {
      return mainProcess ? mainStore : multiStore;
   }

   public int getInt(boolean mainProcess, String key, int defaultValue) {
      return selectStore(mainProcess).decodeInt(key, defaultValue);
   }

   public long getLong(boolean mainProcess, String key, long defaultValue) {
      return selectStore(mainProcess).decodeLong(key, defaultValue);
   }

   public String getString(boolean mainProcess, String key, String defaultValue) {
      return selectStore(mainProcess).decodeString(key, defaultValue);
   }

   public Set<String> getStringSet(boolean mainProcess, String key, Set<String> defaultValue) {
      return selectStore(mainProcess).decodeStringSet(key, defaultValue);
   }

   public boolean putInt(boolean mainProcess, String key, int value) {
      return selectStore(mainProcess).encode(key, value);
   }

   public boolean putLong(boolean mainProcess, String key, long value) {
      return selectStore(mainProcess).encode(key, value);
   }

   public boolean putString(boolean mainProcess, String key, String value) {
      return selectStore(mainProcess).encode(key, value);
   }

   public boolean putStringSet(boolean mainProcess, String key, Set<String> value) {
      return selectStore(mainProcess).encode(key, value);
   }
}

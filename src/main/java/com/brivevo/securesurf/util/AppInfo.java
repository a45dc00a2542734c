/*
 * Lazily created singleton that hands out fixed build constants; every getter returns a literal,
 * and nothing is read from the device or package at runtime.
 */
package com.brivevo.securesurf.util;

public class AppInfo {
   private static AppInfo instance;

   private AppInfo() {
   }

   public static synchronized AppInfo getInstance() {
      if (instance == null) {
         instance = new AppInfo();
      }
      return instance;
   }

   public String getPackageName() {
      return "com.brivevo.securesurf";
   }

   public String getChannel() {
      return "gp";
   }

   public boolean isDebugBuild() {
      return false;
   }

   public int getVersionCode() {
      // The string is parsed on each call; the value is below 2147483647, so it fits in an int.
      return Integer.valueOf("1697102685");
   }

   public int getMinVersionCode() {
      return 10080;
   }

   public int getRetryLimit() {
      return 150;
   }

   public String getVersionName() {
      return "1.0.800";
   }
}

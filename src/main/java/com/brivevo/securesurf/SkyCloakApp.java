/*
 * Application subclass that stores itself as a static singleton when it is constructed and enables
 * multidex before onCreate. In onCreate it configures logging for debug or release builds.
 * Tracking, install-referrer, region gate and ad setup run only when PermissionChecker.check
 * passes.
 */
package com.brivevo.securesurf;

import android.app.Application;
import android.content.Context;

import com.kochava.tracker.Tracker;
import com.brivevo.securesurf.ad.AdmobCommonLib;
import com.brivevo.securesurf.admob.lib.config.AdConsentConfig;
import com.brivevo.securesurf.common.PermissionChecker;
import com.brivevo.securesurf.common.AppLogger;
import com.brivevo.securesurf.referrer.InstallReferrerManager;
import com.brivevo.securesurf.region.RegionGate;
import com.brivevo.securesurf.util.AppInfo;

import androidx.multidex.MultiDex;

public class SkyCloakApp extends Application {

  /**
   * Assigned in the constructor, so it is available before onCreate runs.
   */
  private static SkyCloakApp instance;

  public static SkyCloakApp getInstance() {
    return instance;
  }

  public SkyCloakApp() {
    instance = this;
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // Secondary dex files are installed here so their classes load before onCreate.
    MultiDex.install(this);
  }

  @Override public void onCreate() {
    super.onCreate();
    AppLogger.configure(AppInfo.getInstance().isDebugBuild());

    initPlaceholder();

    // When the check fails, neither tracking nor the ad proxy is set up for this process.
    if (PermissionChecker.check(this)) {
      initTrackingAndSdks();
      initAdsSdk();
    }
  }

  private void initPlaceholder() {
  }
  private void initAdsSdk() {
    AdmobCommonLib.setCommonLibProxy(new AdConsentConfig());
  }
  private void initTrackingAndSdks() {
    Tracker.getInstance().startWithAppGuid(getApplicationContext(), "YOUR_KOCHAVA_APP_GUID");
    InstallReferrerManager.getInstance().start();
    // Init is called before start.
    RegionGate.init(this);
    RegionGate.start();
  }
}

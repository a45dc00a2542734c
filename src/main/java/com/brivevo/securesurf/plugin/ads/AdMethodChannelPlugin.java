/*
 * Bridges Flutter method calls to the ad manager so Dart can show, check, load or dispose an ad by
 * type, always under the "default" placement, and answers each call with an integer: -1 for a
 * refused or failed request, 1 for success, 2 when an ad was rewarded or completed. Showing is
 * also gated by the shared static foreground flag. The "location" argument is written into the
 * global channel tag before each show attempt.
 */
package com.brivevo.securesurf.plugin.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.brivevo.securesurf.ad.AdmobCommonLib;
import com.brivevo.securesurf.ad.AdManager;
import com.brivevo.securesurf.ad.constants.AdConfig;
import com.brivevo.securesurf.ad.constants.ErrorCodes;
import com.brivevo.securesurf.ad.listener.AdEventListener;
import com.brivevo.securesurf.ad.listener.AdLoadListener;
import com.brivevo.securesurf.plugin.PluginBase;
import com.brivevo.securesurf.admob.lib.config.AdConsentConfig;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class AdMethodChannelPlugin extends PluginBase {
    private static final String TAG = AdMethodChannelPlugin.class.getSimpleName();
    public static boolean isAppForeground = true;

    public AdMethodChannelPlugin(BinaryMessenger binaryMessenger, String channelName, Activity activity) {
        super(binaryMessenger, channelName, activity);
        // Only installs the consent config when no proxy exists yet, so a proxy set earlier or by
        // another plugin instance is kept.
        if (AdmobCommonLib.getCommonLibProxy() == null) {
            AdmobCommonLib.setCommonLibProxy(new AdConsentConfig());
        }
    }

    @Override
    public void release() {
        super.release();
    }

    // Only ad types "1", "2" and "4" are handled
    boolean isAdTypeBlocked(String adType) {
        // A null type matches none of the three strings, so a missing "adType" argument counts as
        // blocked and gets -1.
        return !"2".equals(adType) && !"1".equals(adType) && !"4".equals(adType);
    }

    @Override
    public void onMethodCall(MethodCall methodCall, final MethodChannel.Result result) {
        if (TextUtils.equals(methodCall.method, "actionShowAd")) {
            String adType = methodCall.argument("adType");
            // Set before any check, so the tag changes even when the request is then refused.
            AdConfig.channelTag = methodCall.argument("location");
            if (isAdTypeBlocked(adType)) {
                result.success(-1);
                return;
            } else if (!isAppForeground) {
                Log.d(TAG, "isAppForeground: " + isAppForeground);
                result.success(-1);
                return;
            } else {
                AdManager.getInstance().showAd(adType, "default", new AdEventListener() {
                    // Volatile so a flag written in one callback is seen by the others even if
                    // they run on different threads.
                    volatile boolean rewardGiven = false;
                    volatile boolean completed = false;

                    @Override
                    public void onAdShown() {
                    }

                    @Override
                    public void onRewarded() {
                        this.rewardGiven = true;
                        // A granted reward answers 2 at once, without waiting for close or finish.
                        result.success(2);
                    }

                    @Override
                    public void onAdClosed() {
                        // Closing without a reward reports -1; after a reward, close adds no -1
                        // answer of its own.
                        if (!this.rewardGiven) {
                            result.success(-1);
                        }
                    }

                    @Override
                    public void onAdCompleted() {
                        this.completed = true;
                    }

                    @Override
                    public void onAdFinished() {
                        // Answers 2 only if onAdCompleted ran before this point, otherwise -1.
                        result.success(this.completed ? 2 : -1);
                    }
                });
                return;
            }
        } else if (TextUtils.equals(methodCall.method, "actionHasAd")) {
            String adType = methodCall.argument("adType");
            if (isAdTypeBlocked(adType)) {
                result.success(-1);
            } else if (!AdManager.getInstance().hasAd(adType, "default")) {
                result.success(-1);
            } else {
                result.success(1);
            }
        } else if (TextUtils.equals(methodCall.method, "actionLoadAd")) {
            String adType = methodCall.argument("adType");
            if (isAdTypeBlocked(adType)) {
                result.success(-1);
            } else {
                AdManager.getInstance().loadAd(adType, "default", new AdLoadListener() {
                    @Override
                    public void onLoadFailed(int errorCode) {
                        // Load failures pass the raw code through ErrorCodes before it reaches
                        // Dart.
                        result.success(ErrorCodes.normalizeErrorCode(errorCode));
                    }

                    @Override
                    public void onLoaded() {
                        result.success(1);
                    }
                });
            }
        } else if (TextUtils.equals(methodCall.method, "actionDisposeAd")) {
            String adType = methodCall.argument("adType");
            if (isAdTypeBlocked(adType)) {
                result.success(-1);
                return;
            } else {
                AdManager.getInstance().dispose(adType, "default");
                // Answers 1 right after the dispose call returns, whatever dispose did.
                result.success(1);
            }
        } else if (TextUtils.equals(methodCall.method, "editUserConsent")) {
            // Always answers true; no consent state is read or changed here.
            result.success(Boolean.TRUE);
        }
    }
}

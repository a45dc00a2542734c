// Stand-in for com.google.android.gms.ads.rewarded.RewardedAd of the Google Mobile Ads SDK (not served here).
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.internal.FullScreenAdSupport;

/**
 * A full-screen rewarded ad, shown once; watching it to the end earns one "reward".
 */
public class RewardedAd extends FullScreenAdSupport {

    /**
     * Fixed here, while in the SDK the reward amount and type are set for the ad unit.
     */
    private static final RewardItem REWARD = new RewardItem() {
        @Override
        public int getAmount() {
            return 1;
        }

        @Override
        public String getType() {
            return "reward";
        }
    };

    private RewardedAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            RewardedAdLoadCallback loadCallback) {
        FullScreenAdSupport.load(adUnitId, loadCallback, RewardedAd::new);
    }

    public void show(Activity activity, final OnUserEarnedRewardListener rewardListener) {
        play(new Runnable() {
            @Override
            public void run() {
                if (rewardListener != null) {
                    rewardListener.onUserEarnedReward(REWARD);
                }
            }
        });
    }
}

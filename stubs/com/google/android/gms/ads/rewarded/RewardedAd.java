package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/**
 * Stand-in for Google Mobile Ads' rewarded ad (see com.google.android.gms.ads.FullScreenAd): the
 * player who watches it to the end and closes it earns the reward, before it is dismissed.
 */
public class RewardedAd extends FullScreenAd {

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback loadCallback) {
        deliver(adUnitId, new RewardedAd(), loadCallback);
    }

    public void show(Activity activity, OnUserEarnedRewardListener onUserEarnedRewardListener) {
        // The reward comes when the player presses "Close ad", where the SDK grants it once the
        // video has played.
        show(activity, () -> onUserEarnedRewardListener.onUserEarnedReward(new RewardItem() {
        }));
    }
}

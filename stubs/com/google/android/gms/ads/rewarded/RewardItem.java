package com.google.android.gms.ads.rewarded;

/** Stand-in for Google Mobile Ads (see com.google.android.gms.ads.MobileAds): the reward earned. */
public interface RewardItem {
}

package com.google.android.gms.ads.initialization;

/** Stand-in for Google Mobile Ads (see com.google.android.gms.ads.MobileAds). */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}

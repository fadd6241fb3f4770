package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads (see MobileAds): why an ad failed to load. */
public class LoadAdError extends AdError {

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}

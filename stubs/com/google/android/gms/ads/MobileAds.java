package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

/**
 * Stand-in for Google Mobile Ads, an ad service that isn't here: initialization completes on the
 * main thread with one adapter, the stand-in itself. Its ads come from InterstitialAd and
 * RewardedAd, and show as a plain full-screen placeholder (see FullScreenAd).
 */
public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        AdapterStatus standIn = new AdapterStatus("Ads stand-in, ready", 0);
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onInitializationComplete(() -> Collections.singletonMap(MobileAds.class.getName(), standIn)));
    }
}

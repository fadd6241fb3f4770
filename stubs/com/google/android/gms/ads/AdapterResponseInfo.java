package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads (see MobileAds): every ad here comes from the stand-in. */
public class AdapterResponseInfo {

    public String getAdSourceInstanceName() {
        // This is a fixed name, where the SDK gives the name of the ad source that served the ad.
        return "Ads stand-in";
    }
}

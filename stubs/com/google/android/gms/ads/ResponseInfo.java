package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads (see MobileAds): which source served an ad. */
public class ResponseInfo {

    private final AdapterResponseInfo loadedAdapterResponseInfo = new AdapterResponseInfo();

    public AdapterResponseInfo getLoadedAdapterResponseInfo() {
        return loadedAdapterResponseInfo;
    }

    @Override
    public String toString() {
        return "ResponseInfo{adSource=" + loadedAdapterResponseInfo.getAdSourceInstanceName() + "}";
    }
}

package com.google.android.gms.ads;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;

/**
 * Stand-in for Google Mobile Ads (see MobileAds): what its interstitial and rewarded ads share.
 * An ad loads for any ad unit id that isn't empty, and shows once, as a plain full-screen
 * placeholder with one button, "Close ad", by which the player closes it.
 */
public abstract class FullScreenAd {

    private final ResponseInfo responseInfo = new ResponseInfo();
    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown = false;

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    /** onClose runs when the player presses "Close ad", before the ad is dismissed. */
    protected void show(Activity activity, Runnable onClose) {
        if (shown) {
            // This throws if no callback was set, unlike the Mobile Ads SDK, which shows an ad
            // without one.
            fullScreenContentCallback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown."));
            return;
        }
        shown = true;

        Dialog screen = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        Button close = new Button(activity);
        close.setText("Close ad");
        close.setOnClickListener(view -> {
            onClose.run();
            screen.dismiss();
        });
        screen.setContentView(close);
        screen.setOnDismissListener(dialog -> fullScreenContentCallback.onAdDismissedFullScreenContent());
        screen.show();

        fullScreenContentCallback.onAdShowedFullScreenContent();
        fullScreenContentCallback.onAdImpression();
    }

    /**
     * The load result is always posted to the main thread. Any id that isn't empty succeeds, where
     * the SDK fetches a real ad.
     */
    protected static <AdT> void deliver(String adUnitId, AdT ad, AdLoadCallback<AdT> loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                loadCallback.onAdFailedToLoad(new LoadAdError(1, "The ad unit id is empty."));
            } else {
                loadCallback.onAdLoaded(ad);
            }
        });
    }
}

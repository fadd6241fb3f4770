/*
 * Loads and shows AdMob interstitial and rewarded ads for the game activity through one lazily
 * created shared instance. Its public fields hold the ad unit IDs, the loaded ads, the ads now on
 * screen and the load-state flags. A caller sets the IDs with setup and then calls preload or
 * preloadReward. The first such call starts SDK initialization and leaves the loading flag set, so
 * the initialization callback resumes that load. Load callbacks store the ad, while show and
 * showWithReward hand it to the SDK and end in the native stopProcess, with rewardCallback first
 * when a reward was earned.
 */
package elviTec.data;

import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.unity3d.ads.metadata.MetaData;

import java.util.Map;

import elviTec.utils.KKJSystemUtils;
import elviTec.utils.KKJUtils;

import org.cocos2dx.cpp.AppActivity;

public class KKJAdsAdmob {
    /**
     * Volatile so the double-checked creation in getInstance hands other threads a fully built
     * object; destroyAll sets it back to null so the next getInstance builds a fresh instance.
     */
    private static volatile KKJAdsAdmob instance = null;

    public String adsIDInterstitial;
    public String adsIDReward;

    /**
     * The ad that has loaded and not yet been shown; set by the load callback and cleared by show
     * or destroyInterstitial.
     */
    public InterstitialAd mInterstitialAd;
    public RewardedAd mRewardAd;

    /**
     * Holds the ad while it is on screen; show clears mInterstitialAd and isPreloaded at once, so
     * a preload during display can fill them again without losing this reference.
     */
    public InterstitialAd mShowingInterstitialAd;
    public RewardedAd mShowingRewardAd;

    /**
     * Filled only when KKJSystemUtils.isEnableTestMode is on at load time, with the ad source
     * instance name of the source that filled; otherwise it stays empty or keeps its earlier
     * value.
     */
    public String adsNameInterstitial = "";
    public String adsNameReward = "";

    public boolean isEnableTestAds;

    /**
     * isPreloaded means a loaded ad is waiting; isLoading means a request is in flight or pending
     * SDK setup, and it blocks new preload calls until a callback or a timer clears it.
     */
    public boolean isPreloaded;
    public boolean isLoading;

    public boolean isRewardPreloaded;
    public boolean isLoadingReward;

    /**
     * isSetupSDK is set as soon as setupSDK starts and cleared after 60 seconds if initialization
     * has not finished; isSetupSDKCompleted is set only in the initialization callback.
     */
    public boolean isSetupSDK;
    public boolean isSetupSDKCompleted;

    /**
     * Set by the earned-reward listener during display and read on dismissal; reset at the start
     * of each showWithReward.
     */
    public boolean isSuccessRewardViewing;

    /**
     * The outer test skips the lock once the instance exists; the inner test stops two threads
     * that both saw null from each building an instance.
     */
    public static KKJAdsAdmob getInstance() {
        if (instance == null) {
            synchronized (KKJAdsAdmob.class) {
                if (instance == null) {
                    instance = new KKJAdsAdmob();
                }
            }
        }
        return instance;
    }

    /**
     * The next getInstance returns an instance with default fields, including null IDs and
     * isSetupSDK false, so setup must run again and the next preload restarts SDK setup.
     */
    public static void destroyAll() {
        if (instance != null) {
            instance.adsIDInterstitial = null;
            instance.adsIDReward = null;
            instance.mInterstitialAd = null;
            instance.mRewardAd = null;
            instance.mShowingInterstitialAd = null;
            instance.mShowingRewardAd = null;
            instance = null;
        }
    }

    /**
     * Clearing isPreloaded along with the ad lets the next preload call pass its guard.
     */
    public static void destroyInterstitial() {
        KKJAdsAdmob.getInstance().mInterstitialAd = null;
        KKJAdsAdmob.getInstance().isPreloaded = false;
    }

    public static void destroyReward() {
        KKJAdsAdmob.getInstance().mRewardAd = null;
        KKJAdsAdmob.getInstance().isRewardPreloaded = false;
    }

    /**
     * Ready only when the flag and the stored ad agree; with no live activity the flag is cleared
     * first, so the waiting ad counts as unusable from then on.
     */
    public static boolean getIsReady() {
        if (null == AppActivity.instance || AppActivity.instance.isFinishing()) {
            KKJAdsAdmob.getInstance().isPreloaded = false;
        }
        return KKJAdsAdmob.getInstance().isPreloaded && null != KKJAdsAdmob.getInstance().mInterstitialAd;
    }

    public static boolean getIsReadyReward() {
        if (null == AppActivity.instance || AppActivity.instance.isFinishing()) {
            KKJAdsAdmob.getInstance().isRewardPreloaded = false;
        }
        return KKJAdsAdmob.getInstance().isRewardPreloaded && null != KKJAdsAdmob.getInstance().mRewardAd;
    }

    public static boolean getIsLoading() {
        return KKJAdsAdmob.getInstance().isLoading;
    }

    public static boolean getIsLoadingReward() {
        return KKJAdsAdmob.getInstance().isLoadingReward;
    }

    /**
     * Empty until a load completes in test mode.
     */
    public static String getAdsNameInterstitial() {
        return KKJAdsAdmob.getInstance().adsNameInterstitial;
    }

    public static String getAdsNameReward() {
        return KKJAdsAdmob.getInstance().adsNameReward;
    }

    //!!! Test Mode !!!
    public static void setEnableTestAds() {
        // Must be called before setup, because setup reads this flag once when deciding whether to
        // replace the given IDs.
        KKJAdsAdmob.getInstance().isEnableTestAds = true;
    }

    /**
     * Only stores and logs the IDs; nothing loads here, and preload reads the ID when it builds
     * its request. With test ads on, both IDs are replaced by fixed test IDs.
     */
    public static void setup(String idInterstitial, String idReward) {
        KKJAdsAdmob.getInstance().adsIDInterstitial = idInterstitial;
        KKJAdsAdmob.getInstance().adsIDReward = idReward;

        if (KKJAdsAdmob.getInstance().isEnableTestAds) {
            KKJUtils.log("");
            KKJUtils.log("****************************************");
            KKJUtils.log("*** [KKJAdsAdmob] Enabled Test Ads !!!");
            KKJUtils.log("****************************************");

            KKJAdsAdmob.getInstance().adsIDInterstitial = "ca-app-pub-3940256099942544/8691691433";
            KKJAdsAdmob.getInstance().adsIDReward = "ca-app-pub-3940256099942544/5224354917";
        }

        KKJUtils.log("*** [KKJAdsAdmob] setup ~~~");
        KKJUtils.log("*** [KKJAdsAdmob] InterstitialID: " + KKJAdsAdmob.getInstance().adsIDInterstitial);
        KKJUtils.log("*** [KKJAdsAdmob] RewardID: " + KKJAdsAdmob.getInstance().adsIDReward);
    }

    public static void setupSDK() {
        KKJAdsAdmob.getInstance().isSetupSDK = true;
        // Consent setup and MobileAds.initialize run on a new background thread, so this method
        // returns at once; isSetupSDK is already set, so a second preload meanwhile does not start
        // a second setup.
        new Thread(() -> {
            // When KKJAdsPolicy reports privacy options are required, consent is passed to the
            // AppLovin and Unity Ads SDKs before MobileAds.initialize is called on this thread.
            if (KKJAdsPolicy.getIsPrivacyOptionsRequired()) {
                AppLovinPrivacySettings.setHasUserConsent(true, AppActivity.instance);
            }

            if (KKJAdsPolicy.getIsPrivacyOptionsRequired()) {
                MetaData metaData = new MetaData(AppActivity.instance);
                metaData.set("gdpr.consent", true);
                metaData.commit();
            }

            MobileAds.initialize(AppActivity.instance, initializationStatus -> {
                KKJUtils.log("*** [KKJAdsAdmob] setupSDK ~ Success !!! " + initializationStatus);

                // Adapter details are logged only when logging is on, one line per mediation
                // adapter.
                if (KKJSystemUtils.isEnableLog) {
                    Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                    for (String adapterClass : statusMap.keySet()) {
                        AdapterStatus status = statusMap.get(adapterClass);
                        KKJUtils.log("Adapter name: " + adapterClass + " ,Description: " + status.getDescription() + " ,Latency: " + status.getLatency());
                    }
                }

                KKJAdsAdmob.getInstance().isSetupSDK = true;
                KKJAdsAdmob.getInstance().isSetupSDKCompleted = true;

                // Replays a load requested during setup; the pending flag is cleared first because
                // preload returns early while isLoading is true.
                if (KKJAdsAdmob.getInstance().isLoading) {
                    KKJAdsAdmob.getInstance().isLoading = false;
                    preload();
                }

                if (KKJAdsAdmob.getInstance().isLoadingReward) {
                    KKJAdsAdmob.getInstance().isLoadingReward = false;
                    preloadReward();
                }
            });
        }).start();

        // If initialization has not finished after 30 seconds, the pending flags are dropped so
        // later preload calls are not blocked; such a call just marks the load pending again and
        // returns.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (!KKJAdsAdmob.getInstance().isSetupSDKCompleted) {
                KKJAdsAdmob.getInstance().isLoading = false;
                KKJAdsAdmob.getInstance().isLoadingReward = false;
            }
        }, 1000 * 30);

        // After 60 seconds without completion isSetupSDK is cleared, so the next preload or
        // preloadReward calls setupSDK and retries initialization.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (!KKJAdsAdmob.getInstance().isSetupSDKCompleted) {
                KKJAdsAdmob.getInstance().isSetupSDK = false;
            }
        }, 1000 * 60);
    }

    public static void preload() {
        // Returns without effect with no live activity, an ad already waiting, or a request
        // already in flight or pending.
        if (null == AppActivity.instance || AppActivity.instance.isFinishing() || KKJAdsAdmob.getInstance().isPreloaded || KKJAdsAdmob.getInstance().isLoading) {
            return;
        }
        KKJUtils.log("*** [KKJAdsAdmob] preload ~~~ ");
        // Set before the setup checks, so when the SDK is not ready this flag records the request
        // as pending for the initialization callback.
        KKJAdsAdmob.getInstance().isLoading = true;
        if (!KKJAdsAdmob.getInstance().isSetupSDK) {
            setupSDK();
            return;
        }

        if (!KKJAdsAdmob.getInstance().isSetupSDKCompleted) {
            return;
        }

        // The load call is made on the UI thread; its callback clears isLoading on both success
        // and failure.
        AppActivity.instance.runOnUiThread(() -> {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(AppActivity.instance,
                    KKJAdsAdmob.getInstance().adsIDInterstitial,
                    adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            KKJUtils.log("*** [KKJAdsAdmob] preload ~ ### Error :" + loadAdError);

                            KKJAdsAdmob.getInstance().isLoading = false;
                        }

                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            if (KKJSystemUtils.isEnableTestMode) {
                                KKJAdsAdmob.getInstance().adsNameInterstitial = interstitialAd.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceInstanceName();
                            }
                            KKJUtils.log("*** [KKJAdsAdmob] preload responseInfo : " + interstitialAd.getResponseInfo());
                            KKJUtils.log("*** [KKJAdsAdmob] preload ~ Success !!! ");

                            KKJAdsAdmob.getInstance().mInterstitialAd = interstitialAd;
                            KKJAdsAdmob.getInstance().isPreloaded = true;

                            KKJAdsAdmob.getInstance().isLoading = false;
                        }
                    });
        });
        // Posted only when a request was actually sent; after 60 seconds it clears isLoading even
        // if no callback arrived, and it is not cancelled when the load ends earlier.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            KKJAdsAdmob.getInstance().isLoading = false;
        }, 1000 * 60);
    }

    /**
     * delaySecond is in seconds, so 1.5 becomes a 1500 ms delay; zero or negative loads at once.
     * preload checks the activity again when the delay ends.
     */
    public static void preloadWithDelay(float delaySecond) {
        if (null == AppActivity.instance || AppActivity.instance.isFinishing()) {
            return;
        }
        if (delaySecond <= 0) {
            preload();
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            preload();
        }, (long) (delaySecond * 1000));
    }

    /**
     * Same flow as preload, using the rewarded ID with isRewardPreloaded and isLoadingReward; a
     * pending request is resumed by the setupSDK callback.
     */
    public static void preloadReward() {
        if (null == AppActivity.instance || AppActivity.instance.isFinishing() || KKJAdsAdmob.getInstance().isRewardPreloaded || KKJAdsAdmob.getInstance().isLoadingReward) {
            return;
        }
        KKJUtils.log("*** [KKJAdsAdmob] preloadReward ~~~ ");
        KKJAdsAdmob.getInstance().isLoadingReward = true;
        if (!KKJAdsAdmob.getInstance().isSetupSDK) {
            setupSDK();
            return;
        }

        if (!KKJAdsAdmob.getInstance().isSetupSDKCompleted) {
            return;
        }

        AppActivity.instance.runOnUiThread(() -> {
            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedAd.load(AppActivity.instance,
                    KKJAdsAdmob.getInstance().adsIDReward,
                    adRequest,
                    new RewardedAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            KKJUtils.log("*** [KKJAdsAdmob] preloadReward ~ ### Error :" + loadAdError);

                            KKJAdsAdmob.getInstance().isLoadingReward = false;
                        }

                        @Override
                        public void onAdLoaded(RewardedAd rewardedAd) {
                            if (KKJSystemUtils.isEnableTestMode) {
                                KKJAdsAdmob.getInstance().adsNameReward = rewardedAd.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceInstanceName();
                            }
                            KKJUtils.log("*** [KKJAdsAdmob] preloadReward responseInfo : " + rewardedAd.getResponseInfo());
                            KKJUtils.log("*** [KKJAdsAdmob] preloadReward ~ Success !!! ");

                            KKJAdsAdmob.getInstance().mRewardAd = rewardedAd;
                            KKJAdsAdmob.getInstance().isRewardPreloaded = true;
                            KKJAdsAdmob.getInstance().isLoadingReward = false;
                        }
                    });
        });
        // Same 60-second fallback as in preload, for the rewarded loading flag.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            KKJAdsAdmob.getInstance().isLoadingReward = false;
        }, 1000 * 60);
    }

    /**
     * Same conversion as preloadWithDelay; the long cast drops fractions of a millisecond, so
     * 0.0015 seconds gives 1 ms.
     */
    public static void preloadRewardWithDelay(float delaySecond) {
        if (null == AppActivity.instance || AppActivity.instance.isFinishing()) {
            return;
        }
        if (delaySecond <= 0) {
            preloadReward();
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            preloadReward();
        }, (long) (delaySecond * 1000));
    }

    /**
     * Posts straight to AppActivity.instance, so it needs a live activity. Each path here ends in
     * stopProcess: not ready, show failure or dismissal.
     */
    public static void show() {
        KKJUtils.log("*** [KKJAdsAdmob] show ~~~ ");
        AppActivity.instance.runOnUiThread(() -> {
            if (!getIsReady()) {
                KKJUtils.log("*** [KKJAdsAdmob] show ~ ### Error : Not loaded or invalidated.");
                KKJAdsAdmob.getInstance().isPreloaded = false;
                stopProcess();
                return;
            }

            // The callback is attached before show so that both dismissal and show failure are
            // seen.
            KKJAdsAdmob.getInstance().mShowingInterstitialAd = KKJAdsAdmob.getInstance().mInterstitialAd;
            KKJAdsAdmob.getInstance().mShowingInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                    // Called when a click is recorded for an ad.
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when ad is dismissed.
                    KKJUtils.log("*** [KKJAdsAdmob] show ~ onAdDismissedFullScreenContent !!!");
                    // Cleanup is posted 100 ms later and then run through runOnUiThread; the
                    // showing reference is dropped before stopProcess runs.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        AppActivity.instance.runOnUiThread(() -> {
                            KKJAdsAdmob.getInstance().mShowingInterstitialAd = null;
                            stopProcess();
                        });
                    }, 100);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when ad fails to show.
                    KKJUtils.log("*** [KKJAdsAdmob] show ~ ### Error onAdFailedToShowFullScreenContent : " + adError);
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        AppActivity.instance.runOnUiThread(() -> {
                            KKJAdsAdmob.getInstance().mShowingInterstitialAd = null;

                            stopProcess();
                        });
                    }, 100);
                }

                @Override
                public void onAdImpression() {
                    // Called when an impression is recorded for an ad.
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when ad is shown.
                }
            });
            KKJAdsAdmob.getInstance().mShowingInterstitialAd.show(AppActivity.instance);

            // Cleared right after show is called, so getIsReady reports false and a new preload
            // can start while this ad is on screen.
            KKJAdsAdmob.getInstance().mInterstitialAd = null;
            KKJAdsAdmob.getInstance().isPreloaded = false;
        });
    }

    public static void showWithReward() {
        KKJUtils.log("*** [KKJAdsAdmob] showWithReward ~~~ ");
        // Reset before display so that a reward earned in an earlier view does not count for this
        // one.
        KKJAdsAdmob.getInstance().isSuccessRewardViewing = false;
        AppActivity.instance.runOnUiThread(() -> {
            if (!getIsReadyReward()) {
                KKJUtils.log("*** [KKJAdsAdmob] showWithReward ~ ### Error : Not loaded or invalidated.");
                KKJAdsAdmob.getInstance().isRewardPreloaded = false;
                stopProcess();
                return;
            }

            KKJAdsAdmob.getInstance().mShowingRewardAd = KKJAdsAdmob.getInstance().mRewardAd;
            KKJAdsAdmob.getInstance().mShowingRewardAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                    // Called when a click is recorded for an ad.
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when ad is dismissed.
                    KKJUtils.log("*** [KKJAdsAdmob] showWithReward ~ onAdDismissedFullScreenContent !!!");
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        AppActivity.instance.runOnUiThread(() -> {
                            KKJAdsAdmob.getInstance().mShowingRewardAd = null;
                            // rewardCallback runs only if the earned-reward listener fired, and
                            // always before stopProcess; on show failure only stopProcess runs.
                            if (KKJAdsAdmob.getInstance().isSuccessRewardViewing) {
                                rewardCallback();
                            }
                            stopProcess();
                        });
                    }, 100);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when ad fails to show.
                    KKJUtils.log("*** [KKJAdsAdmob] showWithReward ~ ### Error onAdFailedToShowFullScreenContent : " + adError);
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        AppActivity.instance.runOnUiThread(() -> {
                            KKJAdsAdmob.getInstance().mShowingRewardAd = null;

                            stopProcess();
                        });
                    }, 100);
                }

                @Override
                public void onAdImpression() {
                    // Called when an impression is recorded for an ad.
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when ad is shown.
                }
            });
            // The listener only sets a flag; the reward reaches the native side on dismissal, not
            // when it is earned.
            KKJAdsAdmob.getInstance().mShowingRewardAd.show(AppActivity.instance, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    KKJAdsAdmob.getInstance().isSuccessRewardViewing = true;
                }
            });

            // As in show, the stored ad is cleared once display starts, so preloadReward can fetch
            // the next one.
            KKJAdsAdmob.getInstance().mRewardAd = null;
            KKJAdsAdmob.getInstance().isRewardPreloaded = false;
        });
    }

    /**
     * Only logs; it changes no state and does not close an ad on screen.
     */
    public static void hide() {
        KKJUtils.log("*** [KKJAdsAdmob] hide ~~~ ");
    }

    /**
     * Declared native, so the bodies are supplied by native code through JNI; startProcess is not
     * called anywhere in this class.
     */
    public static native void startProcess();

    /**
     * Called by show and showWithReward on the UI thread when an ad is dismissed, fails to show,
     * or was not ready.
     */
    public static native void stopProcess();

    /**
     * Called only after a rewarded ad is dismissed with a reward earned, on the UI thread, just
     * before stopProcess.
     */
    public static native void rewardCallback();
}

/*
 * Robolectric tests of KKJAdsAdmob, the static bridge for interstitial and rewarded ads. Before
 * each test the activity is launched and setup is called with two unit ids. Tests then drive
 * preload, show and destroy calls and check the ready and loading flags, the instance fields and
 * the strings recorded in NativeSide.calls. SDK setup runs on its own thread, so awaitSetup polls
 * isSetupSDKCompleted before the loads that setup resumes can finish. Closing an ad means clicking
 * the first child of the showing dialog's content view.
 */
package elviTec.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import elviTec.utils.KKJSystemUtils;

import java.util.Arrays;
import java.util.Collections;

import nativeside.NativeSide;

import org.cocos2dx.cpp.Launcher;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class KKJAdsAdmobTest {

    private Activity activity;

    /**
     * Runs before every test, so each test starts with ids already set; tests that need other ids
     * call setup again.
     */
    @Before
    public void launch() throws Exception {
        activity = Launcher.launch();
        KKJAdsAdmob.setup("interstitial-unit", "reward-unit");
    }

    /** Waits for the SDK set-up, which runs on its own thread, then lets the loads it resumes answer. */
    private static void awaitSetup() throws InterruptedException {
        // Polls up to 500 times at 10 ms, about 5 s in all, and calls Launcher.idle(0) each round
        // so queued work can run. If setup never completes, the loop just ends and the later
        // asserts fail.
        for (int i = 0; i < 500 && !KKJAdsAdmob.getInstance().isSetupSDKCompleted; i++) {
            Thread.sleep(10);
            Launcher.idle(0);
        }
        // One more idle after the loop lets the loads resumed on completion deliver their result.
        Launcher.idle(0);
    }

    /** The player presses the ad's close button. */
    private static void closeAd() {
        // The ad shows as the latest dialog, and the first child of its content acts as the close
        // button.
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0).performClick();
        Launcher.idle(0);
    }

    @Test
    public void setupKeepsTheIdsUnlessTestAdsAreOn() {
        assertEquals("interstitial-unit", KKJAdsAdmob.getInstance().adsIDInterstitial);
        assertEquals("reward-unit", KKJAdsAdmob.getInstance().adsIDReward);

        // Once test ads are enabled, setup ignores the ids passed in and stores fixed ones for
        // both formats.
        KKJAdsAdmob.setEnableTestAds();
        KKJAdsAdmob.setup("interstitial-unit", "reward-unit");
        assertEquals("ca-app-pub-3940256099942544/8691691433", KKJAdsAdmob.getInstance().adsIDInterstitial);
        assertEquals("ca-app-pub-3940256099942544/5224354917", KKJAdsAdmob.getInstance().adsIDReward);
    }

    @Test
    public void interstitialLoadsShowsAndStopsTheProcessAfterItCloses() throws Exception {
        KKJSystemUtils.setEnableTestMode();
        KKJAdsAdmob.preload();
        // preload reports loading at once, before the SDK setup thread finishes; ready turns true
        // only after awaitSetup.
        assertTrue(KKJAdsAdmob.getIsLoading());
        assertFalse(KKJAdsAdmob.getIsReady());
        awaitSetup();
        assertTrue(KKJAdsAdmob.getIsReady());
        assertFalse(KKJAdsAdmob.getIsLoading());
        assertEquals("Ads stand-in", KKJAdsAdmob.getAdsNameInterstitial());

        KKJAdsAdmob.show();
        // Showing uses up the loaded ad, so ready drops to false as soon as show is called.
        assertFalse(KKJAdsAdmob.getIsReady());
        closeAd();
        // stopProcess is not reported at the click on close, only after a further 100 ms has
        // passed.
        assertTrue(NativeSide.calls.isEmpty());
        Launcher.idle(100);
        assertEquals(Arrays.asList("KKJAdsAdmob.stopProcess()"), NativeSide.calls);
    }

    @Test
    public void showWithNothingLoadedStopsTheProcessAtOnce() {
        // With nothing preloaded, show reports stopProcess synchronously, with no idle needed.
        KKJAdsAdmob.show();
        assertEquals(Arrays.asList("KKJAdsAdmob.stopProcess()"), NativeSide.calls);
    }

    @Test
    public void privacyOptionsRequiredWritesTheNetworksConsentFirst() throws Exception {
        KKJAdsAdmob.preload();
        awaitSetup();
        // With the default requirement status, neither network's consent key is written.
        assertFalse(activity.getSharedPreferences("applovin_privacy", 0).contains("has_user_consent"));
        assertFalse(activity.getSharedPreferences("unity_metadata", 0).contains("gdpr.consent"));

        KKJAdsAdmob.destroyAll();
        // destroyAll clears isSetupSDK, so the next setup runs the SDK set-up again and sees the
        // REQUIRED status set before it.
        UserMessagingPlatform.getConsentInformation(activity).setPrivacyOptionsRequirementStatus(ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED);
        KKJAdsAdmob.setup("interstitial-unit", "reward-unit");
        KKJAdsAdmob.preload();
        awaitSetup();
        // With privacy options required, consent is stored as boolean true for one network and as
        // the string "true" for the other, and loading still succeeds.
        assertTrue(activity.getSharedPreferences("applovin_privacy", 0).getBoolean("has_user_consent", false));
        assertEquals("true", activity.getSharedPreferences("unity_metadata", 0).getString("gdpr.consent", null));
        assertTrue(KKJAdsAdmob.getIsReady());
    }

    @Test
    public void failedLoadCanBeRetried() throws Exception {
        // Empty ids make the load fail, leaving neither loading nor ready set, so preload can be
        // called again.
        KKJAdsAdmob.setup("", "");
        KKJAdsAdmob.preload();
        awaitSetup();
        assertFalse(KKJAdsAdmob.getIsLoading());
        assertFalse(KKJAdsAdmob.getIsReady());

        KKJAdsAdmob.setup("interstitial-unit", "reward-unit");
        KKJAdsAdmob.preload();
        // No awaitSetup here: a single Launcher.idle(0) is enough for the retried load to become
        // ready.
        Launcher.idle(0);
        assertTrue(KKJAdsAdmob.getIsReady());
    }

    @Test
    public void preloadWithDelayWaitsItsSeconds() {
        // For a 1.5 s delay, loading has not started after 1400 ms, and it has started after 100
        // ms more (1500 in all).
        KKJAdsAdmob.preloadWithDelay(1.5f);
        Launcher.idle(1400);
        assertFalse(KKJAdsAdmob.getIsLoading());
        Launcher.idle(100);
        assertTrue(KKJAdsAdmob.getIsLoading());

        // A zero delay starts the reward load before the call returns.
        KKJAdsAdmob.preloadRewardWithDelay(0);
        assertTrue(KKJAdsAdmob.getIsLoadingReward());
    }

    @Test
    public void rewardIsPaidForAViewingThenTheProcessStops() throws Exception {
        KKJAdsAdmob.preloadReward();
        awaitSetup();
        assertTrue(KKJAdsAdmob.getIsReadyReward());
        // Kept so the viewed ad can be put back after it has been shown.
        RewardedAd viewed = KKJAdsAdmob.getInstance().mRewardAd;

        KKJAdsAdmob.showWithReward();
        assertFalse(KKJAdsAdmob.getIsReadyReward());
        closeAd();
        Launcher.idle(100);
        // Watching to the close pays the reward first and then stops the process.
        assertEquals(Arrays.asList("KKJAdsAdmob.rewardCallback()", "KKJAdsAdmob.stopProcess()"), NativeSide.calls);

        // An ad that has been viewed fails to show again, and pays nothing.
        NativeSide.calls.clear();
        // Putting back the viewed ad and the preloaded flag by hand makes showWithReward try that
        // same ad again.
        KKJAdsAdmob.getInstance().mRewardAd = viewed;
        KKJAdsAdmob.getInstance().isRewardPreloaded = true;
        KKJAdsAdmob.showWithReward();
        Launcher.idle(100);
        assertEquals(Collections.singletonList("KKJAdsAdmob.stopProcess()"), NativeSide.calls);
    }

    @Test
    public void destroyLeavesNothingReadyAndSetupStartsAgain() throws Exception {
        KKJAdsAdmob.preload();
        KKJAdsAdmob.preloadReward();
        awaitSetup();
        assertTrue(KKJAdsAdmob.getIsReady() && KKJAdsAdmob.getIsReadyReward());

        // Each destroy clears only its own format, so the reward stays ready after the
        // interstitial goes.
        KKJAdsAdmob.destroyInterstitial();
        assertFalse(KKJAdsAdmob.getIsReady());
        assertTrue(KKJAdsAdmob.getIsReadyReward());
        KKJAdsAdmob.destroyReward();
        assertFalse(KKJAdsAdmob.getIsReadyReward());

        KKJAdsAdmob.preload();
        Launcher.idle(0);
        // destroyAll, called right after a fresh preload, also clears the ids and isSetupSDK, so a
        // later setup must start the SDK again.
        KKJAdsAdmob.destroyAll();
        assertFalse(KKJAdsAdmob.getIsReady());
        assertNull(KKJAdsAdmob.getInstance().adsIDInterstitial);
        assertFalse(KKJAdsAdmob.getInstance().isSetupSDK);
    }
}

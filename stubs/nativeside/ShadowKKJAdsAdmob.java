package nativeside;

import elviTec.data.KKJAdsAdmob;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the game's native side: receives the natives of KKJAdsAdmob (see NativeSide). */
@Implements(KKJAdsAdmob.class)
public class ShadowKKJAdsAdmob {

    @Implementation
    protected static void startProcess() {
        NativeSide.receive("KKJAdsAdmob", "startProcess");
    }

    @Implementation
    protected static void stopProcess() {
        NativeSide.receive("KKJAdsAdmob", "stopProcess");
    }

    @Implementation
    protected static void rewardCallback() {
        NativeSide.receive("KKJAdsAdmob", "rewardCallback");
    }
}

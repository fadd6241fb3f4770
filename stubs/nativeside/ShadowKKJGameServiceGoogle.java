/*
 * Under Robolectric these replace the native methods of KKJGameServiceGoogle: each only records
 * its name and arguments through NativeSide, and no native code runs.
 */
package nativeside;

import elviTec.data.KKJGameServiceGoogle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the game's native side: receives the natives of KKJGameServiceGoogle (see NativeSide). */
@Implements(KKJGameServiceGoogle.class)
public class ShadowKKJGameServiceGoogle {

    @Implementation
    protected static void connectCanceled(boolean isResult) {
        NativeSide.receive("KKJGameServiceGoogle", "connectCanceled", isResult);
    }

    @Implementation
    protected static void connectCallback() {
        NativeSide.receive("KKJGameServiceGoogle", "connectCallback");
    }

    @Implementation
    protected static void loadScoreCallback(int result) {
        NativeSide.receive("KKJGameServiceGoogle", "loadScoreCallback", result);
    }

    @Implementation
    protected static void loadRankCallback(int result) {
        NativeSide.receive("KKJGameServiceGoogle", "loadRankCallback", result);
    }

    @Implementation
    protected static void loadAchievementCallback(String name, float data) {
        NativeSide.receive("KKJGameServiceGoogle", "loadAchievementCallback", name, data);
    }

    @Implementation
    protected static void loadAchievementCallbackFinish() {
        NativeSide.receive("KKJGameServiceGoogle", "loadAchievementCallbackFinish");
    }

    @Implementation
    protected static void loadGameDataCallback(String data) {
        NativeSide.receive("KKJGameServiceGoogle", "loadGameDataCallback", data);
    }

    @Implementation
    protected static void saveGameDataCallback(boolean result) {
        NativeSide.receive("KKJGameServiceGoogle", "saveGameDataCallback", result);
    }

    @Implementation
    protected static void startProcess() {
        NativeSide.receive("KKJGameServiceGoogle", "startProcess");
    }

    @Implementation
    protected static void stopProcess() {
        NativeSide.receive("KKJGameServiceGoogle", "stopProcess");
    }
}

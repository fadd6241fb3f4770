/*
 * Each shadow only logs its call through NativeSide; no native code runs.
 */
package nativeside;

import elviTec.utils.KKJSystemUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the game's native side: receives the natives of KKJSystemUtils (see NativeSide). */
@Implements(KKJSystemUtils.class)
public class ShadowKKJSystemUtils {

    @Implementation
    protected static void lockScene() {
        NativeSide.receive("KKJSystemUtils", "lockScene");
    }

    @Implementation
    protected static void unlockScene() {
        NativeSide.receive("KKJSystemUtils", "unlockScene");
    }

    @Implementation
    protected static void alertBackKeyRelease() {
        NativeSide.receive("KKJSystemUtils", "alertBackKeyRelease");
    }

    @Implementation
    protected static void showAlertNativeCallback(int index) {
        NativeSide.receive("KKJSystemUtils", "showAlertNativeCallback", index);
    }
}

/*
 * Each shadow only records its call and argument through NativeSide; no native code runs.
 */
package nativeside;

import elviTec.data.KKJPaymentGoogle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the game's native side: receives the natives of KKJPaymentGoogle (see NativeSide). */
@Implements(KKJPaymentGoogle.class)
public class ShadowKKJPaymentGoogle {

    @Implementation
    protected static void applyProduct(String aProduct) {
        NativeSide.receive("KKJPaymentGoogle", "applyProduct", aProduct);
    }

    @Implementation
    protected static void needNotifyPendingCanceledProducts() {
        NativeSide.receive("KKJPaymentGoogle", "needNotifyPendingCanceledProducts");
    }

    @Implementation
    protected static void startProcess() {
        NativeSide.receive("KKJPaymentGoogle", "startProcess");
    }

    @Implementation
    protected static void stopProcess() {
        NativeSide.receive("KKJPaymentGoogle", "stopProcess");
    }
}

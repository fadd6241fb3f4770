/*
 * Robolectric tests of KKJPaymentGoogle, the static in-app billing bridge. Before each test the
 * activity is launched and two products are added with StoreConsole. The same two are registered
 * with the bridge under game keys, gems with true and noads with false as the last argument, and
 * the tests treat these as consumable and non-consumable. Tests set the store's next purchase-flow
 * answer or existing purchases, then drive buy, restore, pending and reset calls. They check the
 * alert shown, the NativeSide.calls sequence, the saved purchased-key list and whether the store
 * still holds a purchase token.
 */
package elviTec.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.Purchase.PurchaseState;
import com.android.billingclient.api.StoreConsole;
import com.obterex.bighunter.R;

import java.util.Arrays;

import nativeside.NativeSide;

import org.cocos2dx.cpp.Launcher;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class KKJPaymentGoogleTest {

    /**
     * Each purchase flow opens with START and closes with STOP, and an alert in between adds LOCK
     * and UNLOCK.
     */
    private static final String START = "KKJPaymentGoogle.startProcess()";
    private static final String STOP = "KKJPaymentGoogle.stopProcess()";
    private static final String LOCK = "KKJSystemUtils.lockScene()";
    private static final String UNLOCK = "KKJSystemUtils.unlockScene()";

    private Activity activity;

    @Before
    public void launch() throws Exception {
        activity = Launcher.launch();
        StoreConsole.addProduct(activity, "gem_100", "100 Gems", "A pile of gems", "$0.99");
        StoreConsole.addProduct(activity, "no_ads", "No Ads", "Plays without ads", "$2.99");
        KKJPaymentGoogle.addProductWithKey("gems", "gem_100", "0.99", true);
        KKJPaymentGoogle.addProductWithKey("noads", "no_ads", "2.99", false);
    }

    private static void requestProductsInfo() {
        KKJPaymentGoogle.requestProductsInfo();
        Launcher.idle(0);
        // Clearing after the product request keeps its calls out of each test's expected list.
        NativeSide.calls.clear();
    }

    /** Checks the alert that is showing, then presses its positive button. */
    private void answerAlert(int titleId, String message) {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(activity.getString(titleId), shadowOf(alert).getTitle().toString());
        assertEquals(message, shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles 600 ms after the click so the delayed button result, and the calls that follow it,
        // are recorded.
        Launcher.idle(600);
    }

    private boolean storeOwns(String purchaseToken) {
        // Store purchases are kept in the play_billing preferences under "purchase:" plus the
        // token, so a consumed purchase leaves no such key.
        return activity.getSharedPreferences("play_billing", 0).contains("purchase:" + purchaseToken);
    }

    @Test
    public void pricesComeFromTheStoreOnceRequested() {
        // coin_pack is unknown to the store, so it keeps its own price string after the request,
        // while the others switch to the store's formatted price.
        KKJPaymentGoogle.addProductWithKey("coins", "coin_pack", "1.99", true);
        assertEquals("0.99", KKJPaymentGoogle.getPriceWithKey("gems"));

        requestProductsInfo();
        assertEquals("$0.99", KKJPaymentGoogle.getPriceWithKey("gems"));
        assertEquals("$2.99", KKJPaymentGoogle.getPriceWithKey("noads"));
        assertEquals("1.99", KKJPaymentGoogle.getPriceWithKey("coins"));
    }

    @Test
    public void unpaidBuyShowsTheCanceledAlertThenStops() {
        requestProductsInfo();
        KKJPaymentGoogle.buyProductWithKey("gems");
        Launcher.idle(0);
        // The canceled alert shows with its icon visible.
        assertEquals(View.VISIBLE, ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.icon).getVisibility());
        answerAlert(R.string.iap_paymentCanceled_msg, "");

        assertEquals(Arrays.asList(START, LOCK, UNLOCK, STOP), NativeSide.calls);
        // A buy that was not paid leaves the purchased-key list empty.
        assertEquals("", KKJPaymentGoogle.getUserPurchasedKey());
    }

    @Test
    public void paidConsumableIsConsumedAndApplied() {
        requestProductsInfo();
        // The next purchase flow answers OK with state PURCHASED.
        StoreConsole.setNextFlowAnswer(activity, BillingResponseCode.OK, PurchaseState.PURCHASED);
        KKJPaymentGoogle.buyProductWithKey("gems");
        Launcher.idle(500);

        assertEquals(Arrays.asList(START, "KKJPaymentGoogle.applyProduct(gems)", STOP), NativeSide.calls);
        assertEquals("gems", KKJPaymentGoogle.getUserPurchasedKey());
        // No "purchase:" key is left in play_billing, because the consumable was consumed.
        assertFalse(activity.getSharedPreferences("play_billing", 0).getAll().keySet().toString().contains("purchase:"));
    }

    @Test
    public void aSavedKeyThatHoldsAnotherDoesNotBlockItsPurchase() {
        StoreConsole.addProduct(activity, "coin_pack", "Coins", "A bag of coins", "$0.99");
        StoreConsole.addProduct(activity, "coin_pack_big", "Big Coins", "A chest of coins", "$4.99");
        KKJPaymentGoogle.addProductWithKey("coins", "coin_pack", "0.99", true);
        KKJPaymentGoogle.addProductWithKey("coins_big", "coin_pack_big", "4.99", true);
        // The saved key coins_big contains coins as text, yet this must not make coins count as
        // already bought.
        KKJPaymentGoogle.addAndSaveUserPurchasedKey("coins_big");
        requestProductsInfo();

        KKJPaymentGoogle.buyProductWithKey("coins");
        Launcher.idle(0);
        answerAlert(R.string.iap_paymentCanceled_msg, "");
        assertEquals(Arrays.asList(START, LOCK, UNLOCK, STOP), NativeSide.calls);

        NativeSide.calls.clear();
        StoreConsole.setNextFlowAnswer(activity, BillingResponseCode.OK, PurchaseState.PURCHASED);
        KKJPaymentGoogle.buyProductWithKey("coins");
        Launcher.idle(500);
        assertEquals(Arrays.asList(START, "KKJPaymentGoogle.applyProduct(coins)", STOP), NativeSide.calls);
        // The new key is appended after the saved one, with | as the separator.
        assertEquals("coins_big|coins", KKJPaymentGoogle.getUserPurchasedKey());
    }

    @Test
    public void paidNonConsumableIsAcknowledgedAndAskedBeforeApplyingAgain() {
        requestProductsInfo();
        StoreConsole.setNextFlowAnswer(activity, BillingResponseCode.OK, PurchaseState.PURCHASED);
        KKJPaymentGoogle.buyProductWithKey("noads");
        Launcher.idle(500);
        assertEquals(Arrays.asList(START, "KKJPaymentGoogle.applyProduct(noads)", STOP), NativeSide.calls);

        // With the local key removed while the store still owns noads, a new buy first asks with
        // the already-bought alert before applying it again.
        KKJPaymentGoogle.removeUserPurchasedKey("noads");
        NativeSide.calls.clear();
        KKJPaymentGoogle.buyProductWithKey("noads");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.iap_paymentAlready_msg), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Launcher.idle(600);
        assertEquals(Arrays.asList(START, LOCK, UNLOCK, "KKJPaymentGoogle.applyProduct(noads)", STOP), NativeSide.calls);
    }

    @Test
    public void pendingAnswerShowsThePendingAlertWithTheTitle() {
        requestProductsInfo();
        StoreConsole.setNextFlowAnswer(activity, BillingResponseCode.OK, PurchaseState.PENDING);
        KKJPaymentGoogle.buyProductWithKey("gems");
        Launcher.idle(0);
        // The pending alert's message lists the store's product title after "- ".
        answerAlert(R.string.iap_paymentPending_title, "- 100 Gems");
        assertEquals(Arrays.asList(START, LOCK, UNLOCK, STOP), NativeSide.calls);
    }

    @Test
    public void errorsUnknownKeysAndABuyUnderWayShowThePaymentFailedAlert() {
        requestProductsInfo();
        StoreConsole.setNextFlowAnswer(activity, 6, 0); // ERROR
        KKJPaymentGoogle.buyProductWithKey("gems");
        Launcher.idle(0);
        answerAlert(R.string.iap_paymentFailed_msg, "");

        // A key that was never added fails at once, with no idle needed before the alert.
        KKJPaymentGoogle.buyProductWithKey("unknown");
        answerAlert(R.string.iap_paymentFailed_msg, "");

        // A second buy while the first is still under way fails with the same alert.
        KKJPaymentGoogle.buyProductWithKey("gems");
        KKJPaymentGoogle.buyProductWithKey("noads");
        answerAlert(R.string.iap_paymentFailed_msg, "");
    }

    @Test
    public void restoreWithoutPurchasesFindsNoRecord() {
        KKJPaymentGoogle.restoreProducts();
        Launcher.idle(0);
        // With no purchases, the restore message is only the limit note with a * in front.
        answerAlert(R.string.iap_restoreNoRecord_msg, "*" + activity.getString(R.string.iap_restoreLimit_msg));
        assertEquals(Arrays.asList(START, LOCK, UNLOCK, STOP), NativeSide.calls);
    }

    @Test
    public void restoreAppliesTheOwnedNonConsumables() {
        // The store already owns no_ads under token t1 before the restore.
        StoreConsole.addPurchase(activity, "no_ads", "t1", PurchaseState.PURCHASED, true);
        requestProductsInfo();
        KKJPaymentGoogle.restoreProducts();
        Launcher.idle(0);
        // Restored titles are listed as "- title", followed by a blank line and the starred limit
        // note; only noads is applied.
        answerAlert(R.string.iap_restoreCompleted_msg, "- No Ads\n\n*" + activity.getString(R.string.iap_restoreLimit_msg));
        assertEquals(Arrays.asList(START, LOCK, UNLOCK, "KKJPaymentGoogle.applyProduct(noads)", STOP), NativeSide.calls);
    }

    @Test
    public void pendingPurchaseThatCompletesIsConsumed() {
        // gems_big is saved first so the key of the completed purchase is appended to a list that
        // already exists.
        KKJPaymentGoogle.addAndSaveUserPurchasedKey("gems_big");
        StoreConsole.addPurchase(activity, "gem_100", "p1", PurchaseState.PENDING, false);
        requestProductsInfo();
        // Requesting info while the gem_100 purchase is pending marks gems in pendingProductMap.
        assertTrue(KKJPaymentGoogle.getInstance().pendingProductMap.get("gems"));

        // Re-adding p1 as PURCHASED completes it. The next request consumes it, clears the pending
        // mark and appends gems.
        StoreConsole.addPurchase(activity, "gem_100", "p1", PurchaseState.PURCHASED, false);
        requestProductsInfo();
        assertTrue(KKJPaymentGoogle.getInstance().pendingProductMap.isEmpty());
        assertFalse(storeOwns("p1"));
        assertEquals("gems_big|gems", KKJPaymentGoogle.getUserPurchasedKey());
    }

    @Test
    public void pendingPurchaseThatWentIsNotifiedAsCanceled() {
        StoreConsole.addPurchase(activity, "gem_100", "p1", PurchaseState.PENDING, false);
        requestProductsInfo();
        // Once the pending purchase is gone from the store, the next request only signals
        // needNotifyPendingCanceledProducts. The alert waits until notifyPendingCanceledProducts
        // is called.
        StoreConsole.removePurchase(activity, "p1");
        KKJPaymentGoogle.requestProductsInfo();
        Launcher.idle(0);
        assertEquals(Arrays.asList("KKJPaymentGoogle.needNotifyPendingCanceledProducts()"), NativeSide.calls);

        KKJPaymentGoogle.notifyPendingCanceledProducts();
        answerAlert(R.string.iap_paymentCanceled_msg, "- 100 Gems");
        assertTrue(KKJPaymentGoogle.getInstance().pendingProductMap.isEmpty());
    }

    @Test
    public void pendingCompletedProductsAreAppliedAfterTheAlert() {
        requestProductsInfo();
        // Keys are |-separated and unknown is skipped, so the alert lists two titles and
        // applyProduct receives gems|noads in a single call.
        KKJPaymentGoogle.restorePendingCompleteProducts("gems|noads|unknown");
        Launcher.idle(1000);
        answerAlert(R.string.iap_paymentCompleted_msg, "- 100 Gems\n- No Ads");
        assertEquals(Arrays.asList(START, LOCK, UNLOCK, "KKJPaymentGoogle.applyProduct(gems|noads)", STOP), NativeSide.calls);
    }

    @Test
    public void resetConsumesTheNonConsumablesAndClearsTheKeys() {
        StoreConsole.addPurchase(activity, "no_ads", "t1", PurchaseState.PURCHASED, true);
        StoreConsole.addPurchase(activity, "gem_100", "t2", PurchaseState.PURCHASED, true);
        KKJPaymentGoogle.addAndSaveUserPurchasedKey("noads");
        KKJPaymentGoogle.resetAllPurchasedProducts();
        Launcher.idle(1000);

        // Reset consumes only t1, the non-consumable's purchase; t2 for the consumable stays, the
        // saved keys are cleared, and only START and STOP are reported.
        assertFalse(storeOwns("t1"));
        assertTrue(storeOwns("t2"));
        assertEquals("", KKJPaymentGoogle.getUserPurchasedKey());
        assertEquals(Arrays.asList(START, STOP), NativeSide.calls);
    }

    @Test
    public void purchasedKeysAreKeptAsAList() {
        KKJPaymentGoogle.addAndSaveUserPurchasedKey("a");
        KKJPaymentGoogle.addAndSaveUserPurchasedKey("b");
        KKJPaymentGoogle.addAndSaveUserPurchasedKey("c");
        assertEquals("a|b|c", KKJPaymentGoogle.getUserPurchasedKey());
        KKJPaymentGoogle.removeUserPurchasedKey("b");
        assertEquals("a|c", KKJPaymentGoogle.getUserPurchasedKey());
        // Several |-separated keys can be removed at once, in any order.
        KKJPaymentGoogle.removeUserPurchasedKey("c|a");
        assertEquals("", KKJPaymentGoogle.getUserPurchasedKey());
        KKJPaymentGoogle.addAndSaveUserPurchasedKey("d");
        KKJPaymentGoogle.deleteUserPurchasedKey();
        assertEquals("", KKJPaymentGoogle.getUserPurchasedKey());

        KKJPaymentGoogle.destroyAll();
        // After destroyAll the registered products are gone, so a price lookup returns null.
        assertNull(KKJPaymentGoogle.getPriceWithKey("gems"));
    }
}

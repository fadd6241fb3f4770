package com.android.billingclient.api;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for Google Play's side of Play Billing, a billing service that isn't here: the store's
 * catalogue and the purchases that the user owns, kept in the app's storage (the preferences file
 * "play_billing"). The user owns nothing and pays for nothing unless a test's own call says so,
 * through addPurchase or setNextFlowAnswer.
 */
public final class StoreConsole {

    private StoreConsole() {
    }

    /** Puts a one-time product in the store's catalogue, as the store's console would hold it. */
    public static void addProduct(Context context, String productId, String title, String description, String formattedPrice) {
        storage(context).edit().putString("product:" + productId, title + "\n" + description + "\n" + formattedPrice).apply();
    }

    /** For tests: the user owns this purchase, PURCHASED or PENDING, acknowledged or not. */
    public static void addPurchase(Context context, String productId, String purchaseToken, int purchaseState, boolean acknowledged) {
        putPurchase(storage(context), productId, purchaseToken, purchaseState, acknowledged);
    }

    /** For tests: the user no longer owns this purchase. */
    public static void removePurchase(Context context, String purchaseToken) {
        storage(context).edit().remove("purchase:" + purchaseToken).apply();
    }

    /**
     * For tests: the next billing flow answers responseCode instead of USER_CANCELED; with OK, the
     * user then owns a new purchase of the product in purchaseState.
     */
    public static void setNextFlowAnswer(Context context, int responseCode, int purchaseState) {
        storage(context).edit().putString("next_flow", responseCode + "\n" + purchaseState).apply();
    }

    static void putPurchase(SharedPreferences storage, String productId, String purchaseToken, int purchaseState, boolean acknowledged) {
        storage.edit().putString("purchase:" + purchaseToken, productId + "\n" + purchaseState + "\n" + acknowledged).apply();
    }

    static SharedPreferences storage(Context context) {
        return context.getSharedPreferences("play_billing", Context.MODE_PRIVATE);
    }
}

package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Play Billing, a billing service that isn't here. It answers from StoreConsole: the
 * user owns nothing and cancels every billing flow, so nothing is paid, unless a test's own call
 * says otherwise. Every listener is called on the main thread after the call returns.
 */
public class BillingClient {

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ProductType {
        String INAPP = "inapp";
    }

    private final SharedPreferences storage;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready = false;

    private BillingClient(SharedPreferences storage, PurchasesUpdatedListener purchasesUpdatedListener) {
        this.storage = storage;
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(BillingClientStateListener listener) {
        mainHandler.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> productDetailsList = new ArrayList<>();
        List<UnfetchedProduct> unfetchedProductList = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            String held = storage.getString("product:" + product.getProductId(), null);
            if (held == null) {
                unfetchedProductList.add(new UnfetchedProduct(product.getProductId(), UnfetchedProduct.PRODUCT_NOT_FOUND));
            } else {
                String[] fields = held.split("\n", -1);
                productDetailsList.add(new ProductDetails(product.getProductId(), fields[0], fields[1], fields[2]));
            }
        }
        QueryProductDetailsResult result = new QueryProductDetailsResult(productDetailsList, unfetchedProductList);
        mainHandler.post(() -> listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), result));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> purchases = new ArrayList<>();
        for (Map.Entry<String, ?> entry : storage.getAll().entrySet()) {
            if (entry.getKey().startsWith("purchase:")) {
                purchases.add(purchase(entry.getKey().substring("purchase:".length())));
            }
        }
        mainHandler.post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), purchases));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String[] answer = storage.getString("next_flow", BillingResponseCode.USER_CANCELED + "\n0").split("\n");
        storage.edit().remove("next_flow").apply();
        int responseCode = Integer.parseInt(answer[0]);

        List<Purchase> purchases = null;
        if (responseCode == BillingResponseCode.OK) {
            String purchaseToken = UUID.randomUUID().toString();
            StoreConsole.putPurchase(storage, params.getProductId(), purchaseToken, Integer.parseInt(answer[1]), false);
            purchases = Collections.singletonList(purchase(purchaseToken));
        }
        BillingResult result = new BillingResult(responseCode, responseCode == BillingResponseCode.USER_CANCELED ? "The user canceled the purchase." : "");
        List<Purchase> updated = purchases;
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result, updated));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        String purchaseToken = params.getPurchaseToken();
        BillingResult result = ownedResult(purchaseToken);
        storage.edit().remove("purchase:" + purchaseToken).apply();
        mainHandler.post(() -> listener.onConsumeResponse(result, purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        String purchaseToken = params.getPurchaseToken();
        BillingResult result = ownedResult(purchaseToken);
        if (result.getResponseCode() == BillingResponseCode.OK) {
            Purchase purchase = purchase(purchaseToken);
            StoreConsole.putPurchase(storage, purchase.getProducts().get(0), purchaseToken, purchase.getPurchaseState(), true);
        }
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    private BillingResult ownedResult(String purchaseToken) {
        return storage.contains("purchase:" + purchaseToken)
                ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "The user does not own this purchase.");
    }

    private Purchase purchase(String purchaseToken) {
        String[] fields = storage.getString("purchase:" + purchaseToken, "").split("\n");
        return new Purchase(fields[0], purchaseToken, Integer.parseInt(fields[1]), Boolean.parseBoolean(fields[2]));
    }

    public static class Builder {

        private final Context context;
        private PurchasesUpdatedListener purchasesUpdatedListener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder enableAutoServiceReconnection() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            purchasesUpdatedListener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(StoreConsole.storage(context), purchasesUpdatedListener);
        }
    }
}

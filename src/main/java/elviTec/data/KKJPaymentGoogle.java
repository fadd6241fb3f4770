/*
 * Wraps the Play Billing client in a lazily created singleton that registers one-time products
 * under app-defined keys, loads their prices and owned purchases, starts purchases, consumes or
 * acknowledges them, and reports results to native game code through JNI hooks. Store product IDs
 * map to keys and back, and every other map and list here holds keys. A "|"-joined key string
 * saved in SharedPreferences records purchases not yet cleared, and startPurchase refuses to buy a
 * key listed there or still pending. Products are registered with addProductWithKey, then
 * requestProductsInfo connects and loads history and details before buy or restore calls.
 * disableUserUI and enableUserUI come in pairs, and enableUserUI is what hands queued keys to
 * applyProduct.
 */
package elviTec.data;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.UnfetchedProduct;
import com.google.common.collect.ImmutableList;
import com.obterex.bighunter.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import elviTec.utils.KKJSystemUtils;
import elviTec.utils.KKJUtils;

import org.cocos2dx.cpp.AppActivity;

/**
 * Acts as the purchases listener of its own client, since connect registers getInstance() with the
 * builder, so every purchase result arrives in onPurchasesUpdated on this same object.
 */
public class KKJPaymentGoogle implements PurchasesUpdatedListener {
    /**
     * Set true only when billing setup reports OK, and false on a setup error or a disconnect;
     * connect skips startConnection while this is true and a client exists.
     */
    public boolean isBillingConnected;
    /**
     * Set by startRestore just before the history query so that a failed query shows the
     * restore-failed alert; cleared there or in notifyRestored.
     */
    public boolean isRestoreMode;
    /**
     * Guards the disable/enable pair so startProcess and stopProcess each run once per pair; a
     * failed history query also reads it to pick the connect-error alert.
     */
    public boolean isDisableUserUI;
    /**
     * Number of consume or acknowledge requests still waiting for a response, shared by every
     * approvePurchases batch; a batch callback runs only when it drops back to zero, so
     * overlapping batches wait for each other.
     */
    public int  countApprovingProduct;

    public String licenseKey;
    public String payKey;

    /**
     * Its key set is exactly the product IDs queried in loadProductDetail and accepted in purchase
     * results; IDs missing here are logged and skipped everywhere.
     */
    public Map<String, String>  productKeyMp;        // productId -> productKey
    public Map<String, String>  productIDMp;         // productKey -> productId
    /**
     * Starts with the default price given to addProductWithKey and is overwritten by the store's
     * formatted price once details load with a non-empty price.
     */
    public Map<String, String>  productPriceMp;      // productKey -> price
    /**
     * A key needs an entry here before startPurchase will launch a billing flow, and dialog titles
     * come only from these entries.
     */
    public Map<String, ProductDetails>  productDetailsMp;        // productKey -> ProductDetails

    /**
     * True makes approvePurchases consume the purchase so it can be bought again; false makes it
     * acknowledge the purchase and track the key as owned.
     */
    public Map<String, Boolean> productConsumeMap;       // productKey -> Is Consumable
    /**
     * True means the purchase is pending or was just seen in the store; false means a history
     * reload no longer found it, which checkPendingChanged and notifyPendingCanceled treat as
     * canceled. Mere presence of a key, whatever its value, blocks startPurchase.
     */
    public Map<String, Boolean> pendingProductMap;       // productKey -> isPurchasing
    /**
     * Holds the key of the purchase in flight as false until onPurchasesUpdated sees it and sets
     * true; while non-empty startPurchase refuses new purchases, and cancel, error or
     * notifyPurchased clears it.
     */
    public Map<String, Boolean> currentPurchaseResponseMap;      // productKey -> Purchase Response Check
    /**
     * Keys waiting to be delivered to native code; enableUserUI passes them to applyProduct and
     * then empties the list.
     */
    public ArrayList<String> buyedProductKeyList;
    /**
     * Non-consumable keys known to be owned; startPurchase offers to re-grant these without a
     * billing flow, and startRestore queues them for delivery.
     */
    public ArrayList<String> alreadyOwnedProductKeyList;

    /**
     * Built once by connect and reused across reconnects; destroyAll ends and drops it.
     */
    private BillingClient   billingClient;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile KKJPaymentGoogle instance;

    /**
     * Starts with empty collections; products appear only through addProductWithKey.
     */
    public KKJPaymentGoogle() {
        super();
        productKeyMp = new HashMap<>();
        productIDMp = new HashMap<>();
        productPriceMp = new HashMap<>();
        productDetailsMp = new HashMap<>();
        productConsumeMap = new HashMap<>();
        pendingProductMap = new HashMap<>();
        currentPurchaseResponseMap = new HashMap<>();
        buyedProductKeyList = new ArrayList<>();
        alreadyOwnedProductKeyList = new ArrayList<>();
    }


    // region >>>  Google Billing
    // *************************************************************************************************
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Only an OK result with a non-null list processes purchases; an OK result with a null
        // list falls through to the final branch and shows the payment-failed alert.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            KKJUtils.logListTitle("[KKJPaymentGoogle] " + "onPurchasesUpdated ~ Success !!! (Total: " + purchases.size() + ")");
            ArrayList<Purchase> __approvePurchaseList = new ArrayList<>();

            for (Purchase purchase : purchases) {
                // Only the first product ID of each purchase is read, matching the single-product
                // flows that startPurchase launches.
                String __productID = purchase.getProducts().get(0);
                KKJUtils.logList("---");
                KKJUtils.logList("ProductId: " + __productID);
                // Purchases for unregistered IDs neither mark a response nor get approved.
                if (!productKeyMp.containsKey(__productID)) {
                    KKJUtils.logList("└ ### Unregistered Product !!!");
                    continue;
                }

                String __productKey = productKeyMp.get(__productID);
                // Marks a response only for a key that startPurchase put in flight; a purchase
                // arriving for any other key adds no entry, so it cannot make a round look
                // complete.
                if (currentPurchaseResponseMap.containsKey(__productKey)) {
                    currentPurchaseResponseMap.put(__productKey, true);
                }
                // A completed purchase is saved to the persisted key string before it is
                // acknowledged or consumed, which blocks buying it again; the repair step in
                // approvePurchases removes it if approval fails.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    addAndSaveUserPurchasedKey(__productKey);
                    __approvePurchaseList.add(purchase);
                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    KKJUtils.logList("└ ### Pending Product !!!");
                    // Recording the key as pending lets notifyPurchased show the pending dialog
                    // and makes startPurchase refuse this key until a history reload clears it.
                    pendingProductMap.put(__productKey, true);
                } else {
                    KKJUtils.logList("└ ### Unspecified Product !!!");
                }
            }
            KKJUtils.logListEnd();

            // The round counts as complete only if something was in flight and every in-flight key
            // got a response. Example: with {gold:false}, an update carrying only gem leaves gold
            // false, so nothing is notified.
            boolean __isCompletePurchase = (currentPurchaseResponseMap.size() > 0);
            if (__isCompletePurchase) {
                for (String __key : currentPurchaseResponseMap.keySet()) {
                    if (Boolean.FALSE.equals(currentPurchaseResponseMap.get(__key))) {
                        __isCompletePurchase = false;
                    }
                }
            }

            // Notification waits for approval so that buyedProductKeyList is already filled when
            // notifyPurchased checks whether anything was bought.
            if (__approvePurchaseList.size() > 0) {
                final boolean finalIsCompletePurchase = __isCompletePurchase;
                approvePurchases(__approvePurchaseList, () -> {
                    if (finalIsCompletePurchase) {
                        notifyPurchased();
                    }
                });
            } else {
                if (__isCompletePurchase) {
                    notifyPurchased();
                }
            }
        }
        else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            KKJUtils.logTitle("[KKJPaymentGoogle] " + "onPurchasesUpdated ~ Canceled !!!");
            // Clearing the in-flight marker lets the next startPurchase go through.
            currentPurchaseResponseMap.clear();

            KKJSystemUtils.isAlertIconCaution = true;
            // Dismissing this alert runs enableUserUI, which undoes the disableUserUI done by
            // startPurchase.
            enableUserUIWithAlert(AppActivity.instance.getString(R.string.iap_paymentCanceled_msg), "");
        }
        else {
            KKJUtils.logTitle("[KKJPaymentGoogle] " + "onPurchasesUpdated ~ ### Error : [" +  billingResult.getResponseCode() + "] " + billingResult.getDebugMessage());
            currentPurchaseResponseMap.clear();

            KKJSystemUtils.isAlertIconCaution = true;
            enableUserUIWithAlert(AppActivity.instance.getString(R.string.iap_paymentFailed_msg), "");
        }
    }

    /**
     * Always runs aCallback exactly once per setup attempt or early exit, whatever the outcome, so
     * callers test isBillingConnected inside it instead of relying on the callback as a success
     * signal.
     */
    public void connect(final Runnable aCallback) {
        // With no live activity there is nothing to bind a client to; the callback still runs and
        // sees the previous isBillingConnected value.
        if (AppActivity.instance == null || AppActivity.instance.isFinishing()) {
            if (aCallback != null) {
                aCallback.run();
            }
            return;
        }

        if (billingClient != null && isBillingConnected) {
            if (aCallback != null) {
                aCallback.run();
            }
            return;
        }

        // The client is built once with pending one-time purchases enabled, automatic
        // reconnection, and the singleton as listener; after a disconnect the same client is
        // reused and startConnection is called again.
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(AppActivity.instance)
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                    .enableAutoServiceReconnection()
                    .setListener(getInstance())
                    .build();
        }

        // Both setup outcomes run the callback, with the flag set first so the callback reads the
        // new state.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    KKJUtils.logTitle("[KKJPaymentGoogle] " + "startConnection ~ Success !!! ");
                    isBillingConnected = true;

                    if (aCallback != null) {
                        aCallback.run();
                    }
                }
                else {
                    KKJUtils.logTitle("[KKJPaymentGoogle] " + "startConnection ~ ### Error : [" +  billingResult.getResponseCode() + "] " + billingResult.getDebugMessage());
                    isBillingConnected = false;

                    if (aCallback != null) {
                        aCallback.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Try to restart the connection on the next request to
                // Google Play by calling the startConnection() method.
                KKJUtils.logTitle("[KKJPaymentGoogle] " + "startConnection ~ ### onBillingServiceDisconnected !!!");
                // Only the flag changes here and no callback runs; the next connect call sees
                // false and restarts the connection.
                isBillingConnected = false;
            }
        });
    }

    /**
     * Queries store details for every registered ID as an in-app product and fills prices and
     * details by key; it uses billingClient directly, and its caller in this class runs it only
     * after a successful connect.
     */
    public void loadProductDetail() {
        KKJUtils.logListTitle("[KKJPaymentGoogle] " + "loadProductDetail ~ (Total: " + productKeyMp.size() + ")");
        List<QueryProductDetailsParams.Product> __idList = new ArrayList<>();
        for (String __productID: productKeyMp.keySet()) {
            KKJUtils.logList("productId : " + __productID);
            __idList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(__productID).setProductType(BillingClient.ProductType.INAPP).build());
        }
        QueryProductDetailsParams __params = QueryProductDetailsParams.newBuilder().setProductList(__idList).build();
        KKJUtils.logListEnd();

        billingClient.queryProductDetailsAsync(__params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
                // On a failed query the maps keep whatever they held, so prices stay at the
                // defaults from addProductWithKey.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    KKJUtils.logTitle("[KKJPaymentGoogle] " + "loadProductDetail ~ ### Error : [" +  billingResult.getResponseCode() + "] " + billingResult.getDebugMessage());
                    return;
                }

                List<ProductDetails> __productDetailsList = queryProductDetailsResult.getProductDetailsList();
                List<UnfetchedProduct> __unfetchedProductList = queryProductDetailsResult.getUnfetchedProductList();

                // Products the store could not return are only logged; their keys stay without
                // details and cannot be bought.
                if (__unfetchedProductList.size() > 0) {
                    KKJUtils.logListTitle("[KKJPaymentGoogle] " + "loadProductDetail ~ ### Unfetched Products (Total: " + __unfetchedProductList.size() + ")");
                    for (UnfetchedProduct __eachUnfetchedProduct : __unfetchedProductList) {
                        KKJUtils.logList("ProductId : " + __eachUnfetchedProduct.getProductId() + ", StatusCode : " + __eachUnfetchedProduct.getStatusCode());
                    }
                    KKJUtils.logListEnd();
                }

                if (__productDetailsList.size() == 0) {
                    KKJUtils.logTitle("[KKJPaymentGoogle] " + "loadProductDetail ~ ### No ProductDetails!");
                    return;
                }

                KKJUtils.logListTitle("[KKJPaymentGoogle] " + "loadProductDetail ~ Success !!! (Total: " + __productDetailsList.size() + ")");
                for (ProductDetails __eachSkuDetail : __productDetailsList) {
                    String __productID = __eachSkuDetail.getProductId();
                    String __title = __eachSkuDetail.getTitle();
                    // Products with no one-time offer get an empty price, and the check below then
                    // keeps the existing default price.
                    String __price = (__eachSkuDetail.getOneTimePurchaseOfferDetails() != null) ? __eachSkuDetail.getOneTimePurchaseOfferDetails().getFormattedPrice() : "";
                    KKJUtils.logList("---");

                    if (productKeyMp.containsKey(__productID)) {
                        String __eachProductKey = productKeyMp.get(__productID);
                        if (!__price.equals("")) {
                            productPriceMp.put(__eachProductKey, __price);
                        }
                        productDetailsMp.put(__eachProductKey, __eachSkuDetail);

                        KKJUtils.logList("title : " + __title);
                        KKJUtils.logList("productId : " + __productID);
                        KKJUtils.logList("price : " + __price);
                        KKJUtils.logList("description : " + __eachSkuDetail.getDescription());
                    }
                    else {
                        // Details for IDs that were never registered are logged and dropped.
                        KKJUtils.logList("### Unregistered productID : " + __productID);
                    }
                }
                KKJUtils.logListEnd();
            }
        });
    }

    /**
     * Reloads the store's owned in-app purchases, rebuilds pending flags, records owned
     * non-consumables and sends unacknowledged purchases to approvePurchases; aCallback runs after
     * approvals finish, at once when none are needed, or immediately when billing is not
     * connected.
     */
    public void loadPurchasedHistory(final Runnable aCallback) {
        if (billingClient == null || !isBillingConnected || AppActivity.instance == null || AppActivity.instance.isFinishing()) {
            if (aCallback != null) {
                aCallback.run();
            }
            return;
        }

        QueryPurchasesParams __params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
        billingClient.queryPurchasesAsync(__params, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    KKJUtils.logTitle("[KKJPaymentGoogle] " + "loadPurchasedHistory ~ ### Error : [" +  billingResult.getResponseCode() + "] " + billingResult.getDebugMessage());

                    // On failure only the last branch runs aCallback; the restore and UI-blocked
                    // branches show an alert whose dismissal runs enableUserUI, so a caller's
                    // continuation such as notifyRestored is skipped.
                    if (isRestoreMode) {
                        KKJSystemUtils.isAlertIconCaution = true;
                        enableUserUIWithAlert(AppActivity.instance.getString(R.string.iap_restoreFailed_msg), "");
                        isRestoreMode = false;
                    }
                    else if (isDisableUserUI) {
                        KKJSystemUtils.isAlertIconCaution = true;
                        enableUserUIWithAlert(AppActivity.instance.getString(R.string.iap_connectError_msg), "");
                    }
                    else if (aCallback != null) {
                        aCallback.run();
                    }
                    return;
                }

                KKJUtils.logListTitle("[KKJPaymentGoogle] " + "loadPurchasedHistory ~ Success !!! (Total: " + list.size() + ")");
                ArrayList<Purchase> __approvePurchaseList = new ArrayList<>();
                // All pending flags are reset to false before scanning; keys that the store still
                // lists as pending or purchased are set back to true, and any left false are later
                // reported as canceled. Example: {gold:true} with no gold purchase returned
                // becomes {gold:false}.
                for (String __eachKey : pendingProductMap.keySet()) {
                    pendingProductMap.put(__eachKey, false);
                }
                for (Purchase __eachPurchase : list) {
                    // Purchases without a product ID cannot be mapped to a key and are skipped.
                    if (__eachPurchase.getProducts() == null || __eachPurchase.getProducts().size() == 0) {
                        KKJUtils.logList("### No ProductId !!!");
                        continue;
                    }

                    String __productID = __eachPurchase.getProducts().get(0);
                    KKJUtils.logList("---");
                    KKJUtils.logList("ProductId : " + __productID);
                    if (!productKeyMp.containsKey(__productID)) {
                        KKJUtils.logList("└ ### Unregistered Product !!!");
                        continue;
                    }

                    String __productKey = productKeyMp.get(__productID);
                    if (__productKey == null) { continue; }

                    if (__eachPurchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        // A pending key that is now purchased is flagged true so it is not taken
                        // as canceled; it is removed below once acknowledged, or by
                        // approvePurchases after approval.
                        if (pendingProductMap.containsKey(__productKey)) {
                            pendingProductMap.put(__productKey, true);
                        }

                        if (__eachPurchase.isAcknowledged()) {
                            KKJUtils.logList("└ Acknowledged : true");
                            if (verifyDeveloperPayload(__eachPurchase)) {
                                KKJUtils.logList("└ verifyDeveloperPayload : true");
                                // Only non-consumables are remembered as owned; an explicit FALSE
                                // is required, so a key with no consume entry is not added.
                                if (Boolean.FALSE.equals(productConsumeMap.get(__productKey))) {
                                    if (!alreadyOwnedProductKeyList.contains(__productKey)) {
                                        alreadyOwnedProductKeyList.add(__productKey);
                                    }
                                }
                                if (pendingProductMap.containsKey(__productKey)) {
                                    pendingProductMap.remove(__productKey);
                                }
                            }
                        }
                        else {
                            KKJUtils.logList("└ Acknowledged : false (Will Acknowledged!)");
                            // Unacknowledged purchases of either type are gathered;
                            // approvePurchases picks consume or acknowledge from
                            // productConsumeMap.
                            __approvePurchaseList.add(__eachPurchase);
                        }
                    }
                    else if (__eachPurchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                        KKJUtils.logList("└ ### Pending Product !!!");
                        // A still-pending purchase flags its key true, creating the entry if the
                        // key was not tracked before.
                        pendingProductMap.put(productKeyMp.get(__productID), true);
                    }
                    else {
                        KKJUtils.logList("└ ### Unspecified Product !!!");
                    }
                }
                KKJUtils.logListEnd();

                // aCallback is passed on so it runs only after the last consume or acknowledge
                // response.
                if (__approvePurchaseList.size() > 0) {
                    approvePurchases(__approvePurchaseList, aCallback);
                }
                else {
                    if (aCallback != null) {
                        aCallback.run();
                    }
                }
            }
        });
    }

    /**
     * Consumes or acknowledges each registered purchase and runs aCallback when
     * countApprovingProduct returns to zero; temCount counts requests in this batch only so the
     * callback can still run when none were issued.
     */
    private void approvePurchases(final ArrayList<Purchase> aPurchaseList, final Runnable aCallback) {
        int temCount = 0;

        for (Purchase __eachPurchase : aPurchaseList) {
            String __productID = __eachPurchase.getProducts().get(0);
            if (!productKeyMp.containsKey(__productID)) {
                KKJUtils.logTitle("[KKJPaymentGoogle] " + "approvePurchase ~ ### Unregistered !!! (ProductId : " + __productID + ")");
                continue;
            }

            KKJUtils.logTitle("[KKJPaymentGoogle] " + "approvePurchase ~ (ProductId : " + __productID + ")");
            // Both counters rise before the request is sent so that the response handler's
            // decrement always has a matching increment.
            temCount += 1;
            countApprovingProduct += 1;

            final String __productKey = productKeyMp.get(__productID);
            if (__productKey == null) { continue; }

            // Only an explicit TRUE consumes; false or missing entries take the acknowledge path.
            if (Boolean.TRUE.equals(productConsumeMap.get(__productKey))) {
                ConsumeParams __consumeParams = ConsumeParams.newBuilder().setPurchaseToken(__eachPurchase.getPurchaseToken()).build();
                billingClient.consumeAsync(__consumeParams, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String outToken) {
                        // The decrement stops at zero so the shared counter never goes negative.
                        if (countApprovingProduct > 0) { countApprovingProduct -= 1; }

                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            KKJUtils.logTitle("[KKJPaymentGoogle] " + "approvePurchase ~ onConsumeResponse ~ Success !!! (ProductId : " + __productID + ")");

                            // A key that was pending is removed from pendingProductMap instead of
                            // being queued; only a key of the purchase in flight is added to
                            // buyedProductKeyList for delivery.
                            if (pendingProductMap.containsKey(__productKey)) {
                                pendingProductMap.remove(__productKey);
                            }
                            else if (currentPurchaseResponseMap.containsKey(__productKey)) {
                                buyedProductKeyList.add(__productKey);
                            }
                        }
                        else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
                            // INFO - Item not owned: a pending product is marked as no longer pending.
                            KKJUtils.logTitle("[KKJPaymentGoogle] " + "approvePurchase ~ onConsumeResponse ### Not Owned !!! (ProductId : " + __productID + ")");
                            // The pending flag turns false so the next checkPendingChanged reports
                            // this key as canceled.
                            if (pendingProductMap.containsKey(__productKey)) {
                                pendingProductMap.put(__productKey, false);
                            }
                        }
                        else {
                            KKJUtils.logTitle("[KKJPaymentGoogle] " + "approvePurchase ~ onConsumeResponse ### Fail !!! (ProductId : " + __productID + ") [" +  billingResult.getResponseCode() + "] " + billingResult.getDebugMessage());
                        }

                        // INFO - Repair UserPurchasedKey-Data
                        // ===================================================================================
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // After a successful consume the key is added to the persisted string
                            // if missing; after any failure it is removed, undoing the save made
                            // in onPurchasesUpdated. Example: "gold|gem" with a failed gem consume
                            // becomes "gold".
                            if (!Arrays.asList(KKJPaymentGoogle.getUserPurchasedKey().split("\\|")).contains(__productKey)) {
                                KKJPaymentGoogle.addAndSaveUserPurchasedKey(__productKey);
                            }
                        }
                        else {
                            if (Arrays.asList(KKJPaymentGoogle.getUserPurchasedKey().split("\\|")).contains(__productKey)) {
                                KKJPaymentGoogle.removeUserPurchasedKey(__productKey);
                            }
                        }
                        // ===================================================================================

                        if (countApprovingProduct == 0) {
                            if (aCallback != null) {
                                aCallback.run();
                            }
                        }
                    }
                });
            }
            else {
                AcknowledgePurchaseParams __acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(__eachPurchase.getPurchaseToken()).build();
                billingClient.acknowledgePurchase(__acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        if (countApprovingProduct > 0) { countApprovingProduct -= 1; }

                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            KKJUtils.log("[KKJPaymentGoogle] " + "approvePurchase ~ onAcknowledgePurchaseResponse ~ Success !!! (ProductId : " + __productID + ")");
                            // An acknowledged non-consumable becomes owned, so a later
                            // startPurchase offers a re-grant instead of billing.
                            if (!alreadyOwnedProductKeyList.contains(__productKey)) {
                                alreadyOwnedProductKeyList.add(__productKey);
                            }
                            if (pendingProductMap.containsKey(__productKey)) {
                                pendingProductMap.remove(__productKey);
                            }
                            else if (currentPurchaseResponseMap.containsKey(__productKey)) {
                                buyedProductKeyList.add(__productKey);
                            }
                        }
                        else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
                            // INFO - Item not owned: a pending product is marked as no longer pending.
                            KKJUtils.log("[KKJPaymentGoogle] " + "approvePurchase ~ onAcknowledgePurchaseResponse ### Not Owned !!! (ProductId : " + __productID + ")");
                            // As with consumes, ITEM_NOT_OWNED turns the pending flag false so the
                            // key is later reported as canceled.
                            if (pendingProductMap.containsKey(__productKey)) {
                                pendingProductMap.put(__productKey, false);
                            }
                        }
                        else {
                            KKJUtils.log("[KKJPaymentGoogle] " + "approvePurchase ~ onAcknowledgePurchaseResponse ### Fail !!! (ProductId : " + __productID + ") [" +  billingResult.getResponseCode() + "] " + billingResult.getDebugMessage());
                        }

                        // INFO - Repair UserPurchasedKey-Data
                        // ===================================================================================
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // Same repair rule as the consume path: success ensures the key is
                            // persisted, failure removes it.
                            if (!Arrays.asList(KKJPaymentGoogle.getUserPurchasedKey().split("\\|")).contains(__productKey)) {
                                KKJPaymentGoogle.addAndSaveUserPurchasedKey(__productKey);
                            }
                        }
                        else {
                            if (Arrays.asList(KKJPaymentGoogle.getUserPurchasedKey().split("\\|")).contains(__productKey)) {
                                KKJPaymentGoogle.removeUserPurchasedKey(__productKey);
                            }
                        }
                        // ===================================================================================

                        if (countApprovingProduct == 0) {
                            if (aCallback != null) {
                                aCallback.run();
                            }
                        }
                    }
                });
            }
        }

        // With no request issued no response handler would run the callback, so it runs here.
        if (temCount == 0) {
            if (aCallback != null) {
                aCallback.run();
            }
        }
    }

    // INIT, RESTRE, PURCHASE START, ASK REFRESH
    // ===================================================================================
    public void startLoadPurchasesHistoryAndSkuDetail() {
        if (AppActivity.instance == null || AppActivity.instance.isFinishing()) {
            KKJUtils.logTitle("[KKJPaymentGoogle] " + "startLoadPurchasesHistoryAndSkuDetail ~ ### Error !!!");
            return;
        }

        connect(() -> {
            if (!isBillingConnected) {
                KKJUtils.logTitle("[KKJPaymentGoogle] " + "startLoadPurchasesHistoryAndSkuDetail ~ ### Connect Error !!!");
                return;
            }

            loadPurchasedHistory(() -> {
                // Runs after the history reload because that reload is what sets pending flags to
                // false for purchases the store no longer lists.
                checkPendingChanged();
                loadProductDetail();
            });
        });
    }

    /**
     * Checks in order: key persisted or pending, details missing, purchase already in flight,
     * non-consumable already owned; only when all pass does it connect and launch the billing
     * flow. Each refusal shows an alert whose dismissal runs enableUserUI.
     */
    public void startPurchase(final String aProductKey) {
        if (AppActivity.instance == null || AppActivity.instance.isFinishing()) {
            return;
        }

        String __upk = getUserPurchasedKey();
        // The persisted string lists purchases not yet cleared; presence in pendingProductMap
        // blocks even when the flag is false.
        if ((__upk.length() > 0 && Arrays.asList(__upk.split("\\|")).contains(aProductKey)) || (pendingProductMap.size() > 0 && pendingProductMap.containsKey(aProductKey))) {
            String __paymentPendingMsg = "";
            // The dialog lists titles of every persisted and pending key, not just the requested
            // one; keys without details are skipped.
            ArrayList<String> __ap = new ArrayList<>();

            // Split only when a separator is present; a single key is added whole and an empty
            // string adds nothing.
            if (__upk.contains("|")) {
                __ap.addAll(Arrays.asList(__upk.split("\\|")));
            }
            else if (__upk.length() > 0) {
                __ap.add(__upk);
            }

            if (pendingProductMap.size() > 0) {
                __ap.addAll(pendingProductMap.keySet());
            }

            for (int i = 0; i < __ap.size(); i++) {
                String __key = __ap.get(i);

                if (productDetailsMp.containsKey(__key)) {
                    ProductDetails __skuDetail = productDetailsMp.get(__key);
                    if (__skuDetail == null) { continue; }
                    String __pendingItemTitle = __skuDetail.getTitle();

                    // For Arabic the dash goes after the title instead of before it.
                    if (KKJSystemUtils.getSystemLanguageCode().equals("ar")) {
                        __pendingItemTitle += " -";
                    }
                    else {
                        __pendingItemTitle = "- " + __pendingItemTitle;
                    }

                    if (__paymentPendingMsg.length() > 0) {
                        __paymentPendingMsg += "\n";
                    }
                    __paymentPendingMsg += __pendingItemTitle;
                }
            }
            // The localized pending explanation follows the title list after a blank line.
            __paymentPendingMsg += "\n\n" + AppActivity.instance.getString(R.string.iap_paymentPending_msg);
            KKJSystemUtils.isAlertIconCaution = true;
            enableUserUIWithAlert(AppActivity.instance.getString(R.string.iap_paymentPending_title), __paymentPendingMsg);
        }
        else if (!productDetailsMp.containsKey(aProductKey)) {
            KKJUtils.logTitle("[KKJPaymentGoogle] " + "startPurchase ~ ### Unregistered !!! (key : " + aProductKey + ")");
            KKJSystemUtils.isAlertIconCaution = true;
            enableUserUIWithAlert(AppActivity.instance.getString(R.string.iap_paymentFailed_msg), "");
        }
        else if (currentPurchaseResponseMap.size() > 0) {
            KKJUtils.logTitle("[KKJPaymentGoogle] " + "startPurchase ~ ### Already Purchasing !!! (key : " + aProductKey + ")");
            KKJSystemUtils.isAlertIconCaution = true;
            enableUserUIWithAlert(AppActivity.instance.getString(R.string.iap_paymentFailed_msg), "");
        }
        else {
            // The UI is blocked before branching; every path below ends in enableUserUI, directly,
            // through an alert, or through notifyPurchased.
            disableUserUI();

            if (alreadyOwnedProductKeyList.contains(aProductKey)) {
                KKJUtils.logTitle("[KKJPaymentGoogle] " + "startPurchase ~ Already Purchased !!! (key : " + aProductKey + ")");

                // Choosing yes re-grants the owned item without the store: the key is saved and
                // queued, and notifyPurchased then finds nothing in flight and enables the UI
                // after 500 ms, delivering it.
                KKJSystemUtils.showAlert("", AppActivity.instance.getString(R.string.iap_paymentAlready_msg), AppActivity.instance.getString(R.string.btn_NO), AppActivity.instance.getString(R.string.btn_YES), "", which -> {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        addAndSaveUserPurchasedKey(aProductKey);
                        buyedProductKeyList.add(aProductKey);
                        notifyPurchased();
                    }
                    else {
                        enableUserUI();
                    }
                });
            }
            else {
                // Reconnects first because the service may have dropped since product details were
                // loaded.
                connect(() -> {
                    if (!isBillingConnected) {
                        KKJSystemUtils.isAlertIconCaution = true;
                        getInstance().enableUserUIWithAlert(AppActivity.instance.getString(R.string.iap_connectError_msg), "");
                        return;
                    }

                    AppActivity.instance.runOnUiThread(() -> {
                        // The in-flight marker is set before launching so onPurchasesUpdated can
                        // match the result and judge the round complete.
                        currentPurchaseResponseMap.put(aProductKey, false);
                        ProductDetails __productDetails = productDetailsMp.get(aProductKey);
                        if (__productDetails == null) {
                            currentPurchaseResponseMap.remove(aProductKey);

                            KKJSystemUtils.isAlertIconCaution = true;
                            enableUserUIWithAlert(AppActivity.instance.getString(R.string.iap_paymentFailed_msg), "");
                            return;
                        }

                        BillingFlowParams __purchaseParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(
                                ImmutableList.of(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(__productDetails).build())
                        ).build();

                        // This result only says whether the purchase screen started; the purchase
                        // outcome arrives later in onPurchasesUpdated.
                        BillingResult responseCode = billingClient.launchBillingFlow(AppActivity.instance, __purchaseParams);
                        if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            KKJUtils.logTitle("[KKJPaymentGoogle] " + "startPurchase ~~~");
                        }
                        else {
                            KKJUtils.logTitle("[KKJPaymentGoogle] " + "startPurchase ~ ### Error : [" + responseCode.getResponseCode() + "] " + responseCode.getDebugMessage());
                            // Removing the marker keeps a failed launch from blocking later
                            // purchases.
                            currentPurchaseResponseMap.remove(aProductKey);

                            KKJSystemUtils.isAlertIconCaution = true;
                            enableUserUIWithAlert(AppActivity.instance.getString(R.string.iap_paymentFailed_msg), "");
                        }
                    });
                });
            }
        }
    }

    /**
     * Blocks the UI, reloads history in restore mode, queues every owned non-consumable and shows
     * the restore summary; a connection failure shows an alert instead.
     */
    public void startRestore() {
        if (AppActivity.instance == null || AppActivity.instance.isFinishing()) {
            return;
        }

        disableUserUI();
        connect(() -> {
            if (!isBillingConnected) {
                KKJSystemUtils.isAlertIconCaution = true;
                getInstance().enableUserUIWithAlert(AppActivity.instance.getString(R.string.iap_connectError_msg), "");
                return;
            }

            // Set before the query so a failed query shows the restore-failed alert and clears the
            // flag.
            isRestoreMode = true;
            loadPurchasedHistory(() -> {
                // Runs only after a successful query and its approvals, so the owned list already
                // includes newly acknowledged non-consumables.
                buyedProductKeyList.addAll(alreadyOwnedProductKeyList);

                notifyRestored();
            });
        });
    }

    // INFO: Restores completed purchases given as a '|'-separated list of product keys.
    public void startRestorePendingCompletePurchases(String inPendingCompletePurchases) {
        if (AppActivity.instance == null || AppActivity.instance.isFinishing()) {
            return;
        }

        KKJUtils.logListTitle("[KKJPaymentGoogle] " + "startRestorePendingCompletePurchases ~ (key : " + inPendingCompletePurchases + ")");
        // Empty input returns before anything is logged further or changed.
        if (inPendingCompletePurchases.length() <= 0) {
            return;
        }

        ArrayList<String> __targetPcpList = new ArrayList<>();
        if (inPendingCompletePurchases.contains("|")) {
            __targetPcpList.addAll(Arrays.asList(inPendingCompletePurchases.split("\\|")));
        }
        else {
            __targetPcpList.add(inPendingCompletePurchases);
        }

        String __pcpDescription = "";
        for (int i = 0; i < __targetPcpList.size(); i++) {
            String __key = __targetPcpList.get(i);
            KKJUtils.logList("---");
            KKJUtils.logList("Product Key: " + __key);

            // Registration is checked through productIDMp; unknown keys are logged but their
            // titles are still listed when details exist.
            if (productIDMp.containsKey(__key)) {
                if (!buyedProductKeyList.contains(__key)) {
                    buyedProductKeyList.add(__key);
                }

                if (Boolean.FALSE.equals(productConsumeMap.get(__key))) {
                    if (!alreadyOwnedProductKeyList.contains(__key)) {
                        alreadyOwnedProductKeyList.add(__key);
                    }
                }
            }
            else {
                KKJUtils.logList("└ ### Unregistered Product !!!");
            }

            if (productDetailsMp.containsKey(__key)) {
                ProductDetails __skuDetail = productDetailsMp.get(__key);
                if (__skuDetail == null) { continue; }
                String __restoredItemTitle = __skuDetail.getTitle();

                if (KKJSystemUtils.getSystemLanguageCode().equals("ar")) {
                    __restoredItemTitle += " -";
                }
                else {
                    __restoredItemTitle = "- " + __restoredItemTitle;
                }

                if (__pcpDescription.length() > 0) {
                    __pcpDescription += "\n";
                }
                __pcpDescription += __restoredItemTitle;
            }
        }
        KKJUtils.logList("");
        KKJUtils.logList("buyedProductKeyList : " + buyedProductKeyList.size());
        KKJUtils.logListEnd();

        // Returns without blocking the UI when nothing is queued; the check covers keys queued
        // earlier as well as these.
        if (buyedProductKeyList.size() == 0) {
            return;
        }

        // disableUserUI is needed here because enableUserUI delivers queued keys only when the UI
        // was disabled.
        disableUserUI();
        String __messages = __pcpDescription;

        // The alert is posted to the main looper and shown after a fixed 1000 ms delay.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            enableUserUIWithAlert(AppActivity.instance.getString(R.string.iap_paymentCompleted_msg), __messages);
        }, 1000);
    }

    // INFO: RESET INFO
    // ===================================================================================
    public void resetAllUserPurchases() {
        disableUserUI();

        connect(() -> {
            if (!isBillingConnected) {
                KKJUtils.logTitle("[KKJPaymentGoogle] " + "resetAllUserPurchases ~ ### Connect Error !!!");
                enableUserUI();
                return;
            }

            QueryPurchasesParams __params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
            billingClient.queryPurchasesAsync(__params, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        for (Purchase __eachPurchase : list) {
                            String __productID = __eachPurchase.getProducts().get(0);
                            if (!productKeyMp.containsKey(__productID)) {
                                KKJUtils.logTitle("[KKJPaymentGoogle] " + "resetAllUserPurchases ~ ### Unregistered ProductId : " + __productID);
                                continue;
                            }

                            if (__eachPurchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                if (__eachPurchase.isAcknowledged()) {
                                    final String __productKey = productKeyMp.get(__productID);
                                    // Only non-consumables are consumed here; consumable purchases
                                    // are left as they are.
                                    if (Boolean.FALSE.equals(productConsumeMap.get(__productKey))) {
                                        ConsumeParams __consumeParams = ConsumeParams.newBuilder().setPurchaseToken(__eachPurchase.getPurchaseToken()).build();
                                        billingClient.consumeAsync(__consumeParams, new ConsumeResponseListener() {
                                            @Override
                                            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                    KKJUtils.logTitle("[KKJPaymentGoogle] " + "resetAllUserPurchases ~ Success !!! (ProductId : " + __productID + ")");

                                                    // Local lists change only when the store confirms
                                                    // the consume.
                                                    if (alreadyOwnedProductKeyList.contains(__productKey)) {
                                                        alreadyOwnedProductKeyList.remove(__productKey);
                                                    }
                                                    if (buyedProductKeyList.contains(__productKey)) {
                                                        buyedProductKeyList.remove(__productKey);
                                                    }
                                                }
                                                else {
                                                    KKJUtils.logTitle("[KKJPaymentGoogle] " + "resetAllUserPurchases ~ ### Fail !!! (ProductId : " + __productID + ")");
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                    else {
                        KKJUtils.logTitle("[KKJPaymentGoogle] " + "resetAllUserPurchases ~ ### Error : [" +  billingResult.getResponseCode() + "] " + billingResult.getDebugMessage());
                    }

                    // The wipe and unblock run after a fixed 1000 ms on the main looper, both
                    // after a successful query and after a failed one, without waiting for consume
                    // responses.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(() -> {
                        // This clears the whole preferences file, not only the purchased-key
                        // entry.
                        deleteUserPurchasedKey();
                        enableUserUI();
                    }, 1000);
                }
            });
        });
    }
    // ===================================================================================

    // INFO: Pending-UI Dialog and Apply Method
    // ===================================================================================
    private void notifyPurchased() {
        // The round is pending if any in-flight key is flagged true in pendingProductMap; the loop
        // stops at the first match. Example: in flight {gold}, pending {gold:true} gives true.
        boolean __isPendingPurchase = ((currentPurchaseResponseMap.size() > 0) && (pendingProductMap.size() > 0));
        if (__isPendingPurchase) {
            for (String __key : currentPurchaseResponseMap.keySet()) {
                if (pendingProductMap.containsKey(__key) && Boolean.TRUE.equals(pendingProductMap.get(__key))) {
                    __isPendingPurchase = true;
                    break;
                }
                else {
                    __isPendingPurchase = false;
                }
            }
        }
        // Clearing here lets new purchases start once the outcome is shown.
        currentPurchaseResponseMap.clear();

        String __messages;
        if (__isPendingPurchase) {
            __messages = "";
            // A pending purchase delivers nothing, so queued keys are dropped.
            buyedProductKeyList.clear();
            ArrayList<String> __ap = new ArrayList<>();

            // The pending dialog lists titles of every persisted and pending key that has details.
            String __upk = getUserPurchasedKey();
            if (__upk.contains("|")) {
                __ap.addAll(Arrays.asList(__upk.split("\\|")));
            }
            else if (__upk.length() > 0) {
                __ap.add(__upk);
            }
            __ap.addAll(pendingProductMap.keySet());
            for (int i = 0; i < __ap.size(); i++) {
                String __key = __ap.get(i);

                if (productDetailsMp.containsKey(__key)) {
                    ProductDetails __skuDetail = productDetailsMp.get(__key);
                    if (__skuDetail == null) { continue; }
                    String __pendingItemTitle = __skuDetail.getTitle();

                    if (KKJSystemUtils.getSystemLanguageCode().equals("ar")) {
                        __pendingItemTitle += " -";
                    }
                    else {
                        __pendingItemTitle = "- " + __pendingItemTitle;
                    }

                    if (__messages.length() > 0) {
                        __messages += "\n";
                    }
                    __messages += __pendingItemTitle;
                }
            }

            KKJSystemUtils.isAlertIconCaution = true;
            enableUserUIWithAlert(AppActivity.instance.getString(R.string.iap_paymentPending_title), __messages);
        }
        else {
            // Nothing queued means approval failed or no purchase completed, so the failure alert
            // is shown.
            if (buyedProductKeyList.size() == 0) {
                KKJSystemUtils.isAlertIconCaution = true;
                enableUserUIWithAlert(AppActivity.instance.getString(R.string.iap_paymentFailed_msg), "");
                return;
            }

            // Success shows no alert; enableUserUI runs after 500 ms and delivers the queued keys.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> {
                enableUserUI();
            }, 500);
        }
    }

    /**
     * Shows the restore result from buyedProductKeyList; closing either alert runs enableUserUI,
     * which delivers the restored keys.
     */
    private void notifyRestored() {
        isRestoreMode = false;

        // With nothing restored the no-record alert carries the restore-limit note prefixed with
        // "*".
        if (buyedProductKeyList.size() == 0) {
            KKJSystemUtils.isAlertIconCaution = true;
            String __msg = "*" + AppActivity.instance.getString(R.string.iap_restoreLimit_msg);
            enableUserUIWithAlert(AppActivity.instance.getString(R.string.iap_restoreNoRecord_msg), __msg);
            return;
        }

        // Only keys with loaded details contribute a title; others are still delivered but not
        // listed.
        String __purchasedItems = "";
        for (int i = 0; i < buyedProductKeyList.size(); i++) {
            String __key = buyedProductKeyList.get(i);

            if (productDetailsMp.containsKey(__key)) {
                ProductDetails __skuDetail = productDetailsMp.get(__key);
                if (__skuDetail == null) { continue; }
                String __purchasedItemTitle = __skuDetail.getTitle();

                if (KKJSystemUtils.getSystemLanguageCode().equals("ar")) {
                    __purchasedItemTitle += " -";
                }
                else {
                    __purchasedItemTitle = "- " + __purchasedItemTitle;
                }

                if (__purchasedItems.length() > 0) {
                    __purchasedItems += "\n";
                }
                __purchasedItems += __purchasedItemTitle;
            }
        }

        // The restore-limit note follows the title list after a blank line, marked with "*".
        String __messages = __purchasedItems + "\n\n";
        __messages += "*" + AppActivity.instance.getString(R.string.iap_restoreLimit_msg);
        enableUserUIWithAlert(AppActivity.instance.getString(R.string.iap_restoreCompleted_msg), __messages);
    }

    /**
     * Removes pending keys flagged false and, if any, shows one canceled alert listing their
     * titles; keys still flagged true stay.
     */
    @SuppressWarnings("ConstantConditions")
    private void notifyPendingCanceled() {
        if (pendingProductMap.size() == 0) {
            KKJUtils.logTitle("[KKJPaymentGoogle] " + "notifyPendingCanceled ~ ### No Pending !!!");
            return;
        }

        // Keys are gathered first and removed in a second loop because removing from a HashMap
        // while iterating its keySet throws ConcurrentModificationException.
        ArrayList<String> __pc = new ArrayList<>();
        for (String __key : pendingProductMap.keySet()) {
            if (Boolean.FALSE.equals(pendingProductMap.get(__key))) {
                __pc.add(__key);
            }
        }

        if (__pc.size() > 0) {
            String __messages = "", __pendingItemTitle;

            for (int i = 0; i < __pc.size(); i++) {
                String __key = __pc.get(i);
                // Each canceled key is removed even when it has no details to list.
                pendingProductMap.remove(__key);

                if (productDetailsMp.containsKey(__key)) {
                    ProductDetails __skuDetail = productDetailsMp.get(__key);
                    if (__skuDetail == null) { continue; }
                    __pendingItemTitle = __skuDetail.getTitle();

                    if (KKJSystemUtils.getSystemLanguageCode().equals("ar")) {
                        __pendingItemTitle += " -";
                    }
                    else {
                        __pendingItemTitle = "- " + __pendingItemTitle;
                    }

                    if (__messages.length() > 0) {
                        __messages += "\n";
                    }
                    __messages += __pendingItemTitle;
                }
            }

            // The alert has no callback, so it does not change the UI-blocking state.
            KKJSystemUtils.showAlert(AppActivity.instance.getString(R.string.iap_paymentCanceled_msg), __messages, "", AppActivity.instance.getString(R.string.btn_OK), "", null);
        }

        KKJUtils.logTitle("[KKJPaymentGoogle] " + "notifyPendingCanceled ~ (Total : " + pendingProductMap.size() + ")");
    }
    // ===================================================================================

    // INFO: Check Extra-Description
    // ===================================================================================
    private void checkPendingChanged() {
        String __pendingChangedDescription = "";
        boolean __needCallbackApplyPurchaseForPendingCanceled = false;

        if (pendingProductMap.size() > 0) {
            for (String __key : pendingProductMap.keySet()) {
                if (Boolean.FALSE.equals(pendingProductMap.get(__key))) {
                    if (__pendingChangedDescription.length() == 0) {
                        __pendingChangedDescription += __key;
                    }
                    else {
                        __pendingChangedDescription += "|" + __key;
                    }

                    __needCallbackApplyPurchaseForPendingCanceled = true;
                }
            }

            KKJUtils.logTitle("[KKJPaymentGoogle] " + "checkPendingChanged ~ Pending Canceled : " + __pendingChangedDescription);
        }

        // INFO: If Need Apply Purchase because Pending Canceled
        if (__needCallbackApplyPurchaseForPendingCanceled) {
            // The native hook gets no key list; the canceled keys stay in pendingProductMap until
            // notifyPendingCanceled removes them.
            AppActivity.instance.runOnUiThread(KKJPaymentGoogle::needNotifyPendingCanceledProducts);
        }
    }

    /**
     * Joins queued keys with "|" and passes the result to native applyProduct on the UI thread.
     * Example: ["gold","gem"] becomes "gold|gem".
     */
    private void applyPurchasedProducts() {
        if (buyedProductKeyList.size() > 0) {
            AppActivity.instance.runOnUiThread(() -> {
                String __product = "";
                for (int i = 0; i < buyedProductKeyList.size(); i++) {
                    String __key = buyedProductKeyList.get(i);

                    if (i == 0) {
                        __product = __key;
                    }
                    else {
                        __product += "|" + __key;
                    }
                }

                applyProduct(__product);
            });
        }
    }
    // ===================================================================================

    // INFO: UI Control
    // ===================================================================================
    public void disableUserUI() {
        // Repeated calls do nothing, so startProcess runs once until enableUserUI resets the flag.
        if (isDisableUserUI) {
            return;
        }

        isDisableUserUI = true;
        KKJUtils.log("*** [KKJPaymentGoogle] " + "disableUserUI ~~~");
        AppActivity.instance.runOnUiThread(KKJPaymentGoogle::startProcess);
    }

    /**
     * Acts only when the UI was disabled, so queued keys are delivered only at the end of a
     * disable/enable pair.
     */
    public void enableUserUI() {
        if (!isDisableUserUI) {
            return;
        }

        isDisableUserUI = false;

        KKJUtils.log("*** [KKJPaymentGoogle] " + "enableUserUI 1 ~~~");
        // Keys are handed to applyPurchasedProducts before the list is cleared, so the same keys
        // are not delivered again by the next enableUserUI.
        applyPurchasedProducts();
        buyedProductKeyList.clear();

        KKJUtils.log("*** [KKJPaymentGoogle] " + "enableUserUI 2 ~~~");
        AppActivity.instance.runOnUiThread(() -> {
            KKJUtils.log("*** [KKJPaymentGoogle] " + "enableUserUI 3 ~~~");
            // stopProcess runs on the UI thread, matching startProcess in disableUserUI.
            stopProcess();
            KKJUtils.log("*** [KKJPaymentGoogle] " + "enableUserUI 4 ~~~");
        });
    }

    /**
     * Shows a single OK alert whose dismissal runs enableUserUI; callers set the caution icon flag
     * before calling.
     */
    public void enableUserUIWithAlert(String title, String message) {
        KKJUtils.log("*** [KKJPaymentGoogle] " + "enableUserUIWithAlert ~~~");
        KKJSystemUtils.showAlert(title, message, "", AppActivity.instance.getString(R.string.btn_OK), "", which -> {
            enableUserUI();
        });
    }
    // ===================================================================================
    // *************************************************************************************************
    // endregion


    // region >>> Extra Utils
    // *************************************************************************************************
    // INFO - No payload verification is done; every purchase is accepted.
    private boolean verifyDeveloperPayload(Purchase purchase) {
        return true;
    }
    // *************************************************************************************************
    // endregion


    // region >>> Member Functions
    // *************************************************************************************************
    public static KKJPaymentGoogle getInstance() {
        if (instance == null) {
            synchronized (KKJPaymentGoogle.class) {
                if (instance == null) {
                    instance = new KKJPaymentGoogle();
                }
            }
        }

        return instance;
    }

    /**
     * Ends the client connection when ready, clears every map and list and drops the instance; the
     * next getInstance builds an empty object, so products must be registered again.
     */
    public static void destroyAll() {
        if (instance != null) {
            // getInstance() here returns the existing instance because it was just checked to be
            // non-null.
            if (getInstance().billingClient != null) {
                if (getInstance().billingClient.isReady()) {
                    getInstance().billingClient.endConnection();
                }

                getInstance().billingClient = null;
            }

            getInstance().productKeyMp.clear();
            getInstance().productIDMp.clear();
            getInstance().productPriceMp.clear();
            getInstance().productDetailsMp.clear();
            getInstance().productConsumeMap.clear();
            getInstance().pendingProductMap.clear();
            getInstance().currentPurchaseResponseMap.clear();
            getInstance().buyedProductKeyList.clear();
            getInstance().alreadyOwnedProductKeyList.clear();

            instance = null;
        }
    }

    /**
     * Returns null for an unregistered key, and the default price until product details load.
     */
    public static String getPriceWithKey(String aKey) {
        return getInstance().productPriceMp.get(aKey);
    }

    /**
     * Returns the "|"-joined persisted keys, or an empty string when nothing is saved or no live
     * activity exists.
     */
    public static String getUserPurchasedKey() {
        if (AppActivity.instance == null || AppActivity.instance.isFinishing()) {
            return "";
        }

        SharedPreferences sp = AppActivity.getContext().getSharedPreferences("__SP", Context.MODE_PRIVATE);
        return sp.getString("__upk", "");
    }

    /**
     * Appends without checking for duplicates: stored "gold" plus "gem" gives "gold|gem", and
     * adding "gold" again gives "gold|gem|gold". apply() writes asynchronously, but later reads in
     * this process see the new value.
     */
    public static void addAndSaveUserPurchasedKey(String aKey) {
        if (AppActivity.instance == null || AppActivity.instance.isFinishing()) {
            return;
        }

        String __upk = getUserPurchasedKey();
        String __newUpk = (__upk.length() != 0) ? (__upk + "|" + aKey) : aKey;

        SharedPreferences.Editor editor = AppActivity.getContext().getSharedPreferences("__SP", Context.MODE_PRIVATE).edit();
        editor.putString("__upk", __newUpk);
        editor.apply();
        KKJUtils.log("*** [KKJPaymentGoogle] " + "addAndSaveUserPurchasedKey ~ Total : " + __newUpk );
    }

    /**
     * aKey may itself be a "|"-joined list; each listed key has its first occurrence removed and
     * the rest are rejoined. Example: "gold|gem|gold" minus "gold" gives "gem|gold". An empty key
     * or empty store writes nothing.
     */
    public static void removeUserPurchasedKey(String aKey) {
        if (AppActivity.instance == null || AppActivity.instance.isFinishing()) {
            return;
        }

        String __upk = getUserPurchasedKey();
        if (aKey.length() != 0 && __upk.length() != 0) {
            ArrayList<String> __list = new ArrayList<>();
            if (__upk.contains("|")) {
                __list.addAll(Arrays.asList(__upk.split("\\|")));
            }
            else {
                __list.add(__upk);
            }

            ArrayList<String> __keys = new ArrayList<>();
            if (aKey.contains("|")) {
                __keys.addAll(Arrays.asList(aKey.split("\\|")));
            }
            else {
                __keys.add(aKey);
            }

            for (String __key: __keys) {
                if (__list.contains(__key)) {
                    __list.remove(__key);
                }
            }

            String __newUpk = "";
            for (String __key : __list) {
                if (__newUpk.length() == 0) {
                    __newUpk = __key;
                }
                else {
                    __newUpk +=  "|" + __key;
                }
            }

            SharedPreferences.Editor editor = AppActivity.getContext().getSharedPreferences("__SP", Context.MODE_PRIVATE).edit();
            editor.putString("__upk", __newUpk);
            editor.apply();

            KKJUtils.log("*** [KKJPaymentGoogle] " + "removeUserPurchasedKey ~ key : " + aKey + ", Total : " + __newUpk );
        }
    }

    /**
     * editor.clear() removes every entry in this preferences file, not just the purchased-key
     * string.
     */
    public static void deleteUserPurchasedKey() {
        if (AppActivity.instance == null || AppActivity.instance.isFinishing()) {
            return;
        }

        SharedPreferences.Editor editor = AppActivity.getContext().getSharedPreferences("__SP", Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();
        KKJUtils.log("*** [KKJPaymentGoogle] " + "deleteUserPurchasedKey ~~~");
    }

    /**
     * Registers a product in both ID and key maps with its default price and consumable flag; it
     * must run before requestProductsInfo because queries and purchase results only accept
     * registered IDs.
     */
    public static void addProductWithKey(String aKey, String aID, String aPrice, boolean isConsumable) {
        getInstance().productKeyMp.put(aID, aKey);
        getInstance().productIDMp.put(aKey, aID);
        getInstance().productPriceMp.put(aKey, aPrice);
        getInstance().productConsumeMap.put(aKey, isConsumable);
    }

    /**
     * Entry point that connects and loads history, pending cancellations and product details.
     */
    public static void requestProductsInfo() {
       getInstance().startLoadPurchasesHistoryAndSkuDetail();
    }

    /**
     * Entry point for one purchase; the outcome reaches native code through applyProduct or an
     * alert.
     */
    public static void buyProductWithKey(String aKey) {
        getInstance().startPurchase(aKey);
    }

    /**
     * Entry point for the restore flow, which ends in the restore summary alert.
     */
    public static void restoreProducts() {
        getInstance().startRestore();
    }

    /**
     * Entry point taking a "|"-joined key list to queue and announce as completed purchases.
     */
    public static void restorePendingCompleteProducts(String aPcp) {
        getInstance().startRestorePendingCompletePurchases(aPcp);
    }

    /**
     * Entry point that removes canceled pending keys and shows their titles in one alert.
     */
    public static void notifyPendingCanceledProducts() {
        getInstance().notifyPendingCanceled();
    }

    /**
     * Entry point that consumes owned non-consumables and wipes persisted purchase data.
     */
    public static void resetAllPurchasedProducts() {
        getInstance().resetAllUserPurchases();
    }

    /**
     * Only stores the value on the instance; nothing in this class reads it.
     */
    public static void setLicenseKey(String aKey) {
        getInstance().licenseKey = aKey;
    }

    /**
     * Only stores the value on the instance; nothing in this class reads it.
     */
    public static void setPayKey(String aKey) {
        getInstance().payKey = aKey;
    }
    // *************************************************************************************************
    // endregion


    // region >>>  JNI-Methods For Cocos2d-x
    // *************************************************************************************************
    public static native void applyProduct(String aProduct);
    /**
     * Native hook called on the UI thread when a history reload finds pending purchases flagged
     * false.
     */
    public static native void needNotifyPendingCanceledProducts();

    /**
     * Native hook run on the UI thread when disableUserUI blocks the UI.
     */
    public static native void startProcess();
    /**
     * Native hook run on the UI thread when enableUserUI unblocks the UI, after queued keys were
     * passed to applyProduct.
     */
    public static native void stopProcess();
    // *************************************************************************************************
    // endregion
}

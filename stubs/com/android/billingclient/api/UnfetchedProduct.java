package com.android.billingclient.api;

/** Stand-in for Play Billing (see BillingClient): a product asked for that the store doesn't hold. */
public class UnfetchedProduct {

    public static final int PRODUCT_NOT_FOUND = 2;

    private final String productId;
    private final int statusCode;

    UnfetchedProduct(String productId, int statusCode) {
        this.productId = productId;
        this.statusCode = statusCode;
    }

    public String getProductId() {
        return productId;
    }

    public int getStatusCode() {
        return statusCode;
    }
}

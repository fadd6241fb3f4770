package com.android.billingclient.api;

/** Stand-in for Play Billing (see BillingClient): pending one-time purchases are always enabled here. */
public class PendingPurchasesParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder enableOneTimeProducts() {
            return this;
        }

        public PendingPurchasesParams build() {
            return new PendingPurchasesParams();
        }
    }
}

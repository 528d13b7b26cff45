package com.android.billingclient.api;

/**
 * A stand-in for Google Play Billing's BillingFlowParams (see BillingClient): what is bought.
 * The stand-in's purchase flow always ends unpaid, so what was asked for is not kept.
 */
public class BillingFlowParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        public Builder setSku(String sku) {
            return this;
        }

        public Builder setType(String type) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}

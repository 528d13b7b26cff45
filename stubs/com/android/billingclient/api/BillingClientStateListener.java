package com.android.billingclient.api;

/**
 * A stand-in for Google Play Billing's BillingClientStateListener (see BillingClient).
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}

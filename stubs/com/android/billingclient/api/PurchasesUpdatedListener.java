package com.android.billingclient.api;

import java.util.List;

/**
 * A stand-in for Google Play Billing's PurchasesUpdatedListener (see BillingClient).
 */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}

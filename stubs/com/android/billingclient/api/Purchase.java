package com.android.billingclient.api;

/**
 * A stand-in for Google Play Billing's Purchase (see BillingClient): the stand-in never makes one.
 */
public class Purchase {
}

/*
 * Stand-in for the Play billing helper's Purchase: not the real library. Made only by
 * IabHelper for a payment that a test armed; it also carries the product's price and currency.
 */
package com.android.vending.billing;

public class Purchase {
    private final String orderId;
    private final String sku;
    private final String developerPayload;
    private final String originalJson;
    private final String signature;
    private final String price;
    private final String currency;

    /**
     * Package-private and given each field, unlike the real Purchase, which parses its fields from
     * the purchase JSON.
     */
    Purchase(String orderId, String sku, String developerPayload, String originalJson, String signature,
             String price, String currency) {
        this.orderId = orderId;
        this.sku = sku;
        this.developerPayload = developerPayload;
        this.originalJson = originalJson;
        this.signature = signature;
        this.price = price;
        this.currency = currency;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }
}

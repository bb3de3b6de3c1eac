/*
 * Request body carrying purchase data, its signature and whether the purchase was consumed; the
 * constructor takes the consumed flag last.
 */
package com.melrero.dr.wallet.api.model;

public class PurchaseReceipt {
    public boolean is_consumed;
    public String purchase_data;
    public String signature;

    public PurchaseReceipt(String purchaseData, String sig, boolean isConsumed) {
        purchase_data = purchaseData;
        signature = sig;
        is_consumed = isConsumed;
    }
}

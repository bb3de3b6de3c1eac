/*
 * Wraps a list of receipt image requests in one object under the receipts field.
 */
package com.melrero.dr.wallet.api.model;

import java.util.List;

public class ReceiptBatch {
    public List<ReceiptImageRequest> receipts;

    public ReceiptBatch(List<ReceiptImageRequest> receipts) {
        this.receipts = receipts;
    }
}

/*
 * Wraps one entry of a receipt status list, and type tells which single field is filled: 2 for a
 * receipt overview, 3 for a received item, 4 for an invalid receipt, and a code chosen by the
 * caller for a pending upload, with the other fields left null.
 */
package app.receipt;

import com.melrero.dr.wallet.db.model.Receipt;

public class ReceiptStatusItem {
    public int type;

    public UploadTask pendingImage;
    public ReceiptOverview receiptOverview;
    public SendTimeItem receivedReceipt;
    public Receipt invalidReceipt;

    /**
     * The type here comes from the caller, unlike the fixed codes set by the other constructors.
     */
    public ReceiptStatusItem(UploadTask pendingImage, int type) {
        this.pendingImage = pendingImage;
        this.type = type;
    }

    public ReceiptStatusItem(ReceiptOverview receiptOverview) {
        this.receiptOverview = receiptOverview;
        this.type = 2;
    }

    public ReceiptStatusItem(SendTimeItem receivedReceipt) {
        this.receivedReceipt = receivedReceipt;
        this.type = 3;
    }

    public ReceiptStatusItem(Receipt invalidReceipt) {
        this.invalidReceipt = invalidReceipt;
        this.type = 4;
    }

    @Override
    public String toString() {
        return "ReceiptStatusItem{" +
                "type=" + type +
                ", pendingImage=" + pendingImage +
                ", receiptOverview=" + receiptOverview +
                ", receivedReceipt=" + receivedReceipt +
                ", invalidReceipt=" + invalidReceipt +
                '}';
    }

}

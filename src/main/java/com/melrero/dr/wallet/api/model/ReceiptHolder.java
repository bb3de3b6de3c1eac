/*
 * Wraps a guid in an ImageRef stored under the receipt field.
 */
package com.melrero.dr.wallet.api.model;

public class ReceiptHolder {

    public ImageRef receipt;

    public ReceiptHolder(Integer guid) {
        receipt = new ImageRef(guid);
    }
}

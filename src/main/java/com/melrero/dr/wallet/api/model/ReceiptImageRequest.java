/*
 * Copies an upload task's account guid, its offer id and the file extension of its path into three
 * fields that describe one receipt image.
 */
package com.melrero.dr.wallet.api.model;

import app.receipt.UploadTask;

import com.melrero.dr.wallet.util.ImageFiles;

public class ReceiptImageRequest {
    String image_extension;
    Integer preset_account_guid;
    Integer offer_id;

    public ReceiptImageRequest(UploadTask task) {
        this.image_extension = ImageFiles.getFileExtension(task.path);
        this.preset_account_guid = task.accountGuid;
        this.offer_id = task.offerId;
    }
}

/*
 * Turns an ExportCsvRequest into an asynchronous call to the receipt-export endpoint and hands the
 * caller's callback straight to Retrofit, which reports the server's SimpleResponse or error.
 */
package com.melrero.dr.wallet.api;

import com.melrero.dr.wallet.api.model.EncodingType;
import com.melrero.dr.wallet.api.model.ExportCsvRequest;
import com.melrero.dr.wallet.util.DateFormatKt;

import retrofit.Callback;

public final class ReceiptExporter {
    public void exportReceipts(ExportCsvRequest request, Callback<DrWalletApi.SimpleResponse> response) {
        // Needs DrWalletApi.initServices() to have run first, or service is null.
        DrWalletApi.DrWalletService service = DrWalletApi.getService();
        String email = request.getEmail();
        // A null getType() throws here, whereas a null encoding below just leaves out the encode
        // query parameter.
        String type = request.getType().getType();
        EncodingType encode = request.getEncode();
        // Dates go as ISO strings; how a null start or end date is handled depends on
        // DateFormatKt.formatIsoDate.
        service.exportReceipt(
                email,
                type,
                encode != null ? encode.getEncode() : null,
                DateFormatKt.formatIsoDate(request.getStartedAt()),
                DateFormatKt.formatIsoDate(request.getEndedAt()),
                response);
    }
}

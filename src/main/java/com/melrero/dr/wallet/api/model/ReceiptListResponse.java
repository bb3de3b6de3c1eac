/*
 * Wraps an API response whose payload is a list of receipt upload requests.
 */
package com.melrero.dr.wallet.api.model;

import java.util.List;

public class ReceiptListResponse extends ApiResponse {

    public List<UploadRequest> receipts;

}

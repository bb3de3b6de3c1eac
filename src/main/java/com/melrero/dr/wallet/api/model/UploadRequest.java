/*
 * Holds a URL, a map of string parameters and a receipt id, with no behaviour of its own.
 */
package com.melrero.dr.wallet.api.model;

import java.util.Map;

public class UploadRequest {
    public String url;
    public Map<String, String> params;
    public Integer receipt_id;
}

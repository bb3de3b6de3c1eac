/*
 * Request body pairing an advertising id, sent under the key ad_id, with the personalised-ads
 * permission flag.
 */
package com.melrero.dr.wallet.api.model;

import com.google.gson.annotations.SerializedName;

public class AdvertisingPermission {
    @SerializedName(value="ad_id")
    public String id;
    public Boolean permission;

    public AdvertisingPermission(String advertisingId, Boolean personalizeAd) {
        this.id = advertisingId;
        this.permission = personalizeAd;
    }
}

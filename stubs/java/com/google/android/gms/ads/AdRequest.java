package com.google.android.gms.ads;

/**
 * Stands in for Google Mobile Ads' AdRequest (play-services-ads is not served): an ad request
 * with no targeting.
 */
public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

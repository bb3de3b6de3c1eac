package com.google.android.gms.ads;

/**
 * Stands in for Google Mobile Ads (play-services-ads is not served): keeps the request
 * configuration it is given; no ad is ever served.
 */
public class MobileAds {
    public static RequestConfiguration requestConfiguration;

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }
}

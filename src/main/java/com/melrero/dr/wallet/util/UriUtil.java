/*
 * Returns one named query parameter of a URL string, or null when it is absent.
 */
package com.melrero.dr.wallet.util;

import android.net.Uri;

public class UriUtil {
    public static String getQueryParam(String urlString, String param) {
        return Uri.parse(urlString).getQueryParameter(param);
    }
}

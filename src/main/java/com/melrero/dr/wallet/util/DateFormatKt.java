/*
 * Formats a Date as an ISO-8601-style timestamp in Tokyo time with a numeric offset such as +0900.
 */
package com.melrero.dr.wallet.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateFormatKt {
    public static final SimpleDateFormat getFmtIso() {
        // A new formatter is made on each call, because SimpleDateFormat keeps mutable state and
        // must not be shared across threads.
        SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.JAPAN);
        isoFormat.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        return isoFormat;
    }

    public static final String formatIsoDate(Date date) {
        SimpleDateFormat fmtIso = getFmtIso();
        String format = fmtIso.format(date);
        return format;
    }
}

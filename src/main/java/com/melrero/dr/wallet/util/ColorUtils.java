/*
 * Resolves colour resources through the application context, and turns colour ints into the
 * six-digit hex text the server expects.
 */
package com.melrero.dr.wallet.util;

import androidx.core.content.ContextCompat;

import com.melrero.dr.wallet.DrWalletApplication;

/**
 * Colour helpers.
 */
public class ColorUtils {

    /** The colour resource resId of the app. */
    public static int getColor(int resId) {
        return ContextCompat.getColor(DrWalletApplication.getAppContext(), resId);
    }

    /** "rrggbb" (no "#", no alpha), as the server stores colours. */
    public static String toHexColor(int color) {
        // Masking drops the alpha byte, and %06x pads with zeros in lower case, so 0xFF00A0FF
        // gives "00a0ff".
        return String.format("%06x", color & 0xffffff);
    }
}

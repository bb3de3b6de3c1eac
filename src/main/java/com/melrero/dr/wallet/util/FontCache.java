/*
 * Creates typefaces from app assets once per asset path and keeps them in a static map, so later
 * requests for the same font return the same Typeface instance.
 */
package com.melrero.dr.wallet.util;

import android.graphics.Typeface;

import com.melrero.dr.wallet.DrWalletApplication;

import java.util.HashMap;

public class FontCache {
    public static HashMap<String, Typeface> typefaceCache = new HashMap<>();

    public enum FontName {
        FONTELLO("fonts/categories.otf");

        private final String filename;

        FontName(String filename) {
            this.filename = filename;
        }

        @Override
        public String toString() {
            return filename;
        }
    }

    public static Typeface getTypeface(FontName font) {
        // The first request reads the asset through the application context; later calls skip the
        // load.
        if (!typefaceCache.containsKey(font.toString())) {
            typefaceCache.put(font.toString(), Typeface.createFromAsset(
                    DrWalletApplication.getAppContext().getAssets(),
                    font.toString()
            ));
        }

        return typefaceCache.get(font.toString());
    }
}

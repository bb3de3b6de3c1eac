/*
 * Holds single-character strings for icons drawn with the Fontello font, plus a helper that
 * applies that font to a TextView. Each int code is cast to one char. The list from getIcons is
 * built once when the class loads.
 */
package com.melrero.dr.wallet.util;

import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

public class IconGlyphs {

    /**
     * Not in iconCodes, unlike transferIcon and iconGlyphC, whose codes also appear in the list.
     */
    public static final String addEditIcon = codeToString(59634);
    public static final String transferIcon = codeToString(59430);
    public static final String iconGlyphC = codeToString(59632);
    /**
     * Arrays.asList gives a fixed-size list, so callers cannot add or remove entries.
     */
    public static final List<String> iconCodes = Arrays.asList(
            codeToString(59392),
            codeToString(59393),
            codeToString(59394),
            codeToString(59395),
            codeToString(59408),
            codeToString(59409),
            codeToString(59410),
            codeToString(59424),
            codeToString(59425),
            codeToString(59426),
            codeToString(59427),
            codeToString(59428),
            codeToString(59429),
            codeToString(59430),
            codeToString(59440),
            codeToString(59441),
            codeToString(59442),
            codeToString(59456),
            codeToString(59457),
            codeToString(59458),
            codeToString(59459),
            codeToString(59460),
            codeToString(59472),
            codeToString(59473),
            codeToString(59474),
            codeToString(59475),
            codeToString(59476),
            codeToString(59477),
            codeToString(59488),
            codeToString(59489),
            codeToString(59504),
            codeToString(59505),
            codeToString(59506),
            codeToString(59507),
            codeToString(59508),
            codeToString(59509),
            codeToString(59520),
            codeToString(59521),
            codeToString(59522),
            codeToString(59523),
            codeToString(59524),
            codeToString(59525),
            codeToString(59526),
            codeToString(59527),
            codeToString(59536),
            codeToString(59537),
            codeToString(59538),
            codeToString(59539),
            codeToString(59540),
            codeToString(59541),
            codeToString(59552),
            codeToString(59553),
            codeToString(59632),
            codeToString(59633)
    );

    /**
     * Returns the shared list itself, not a copy.
     */
    public static List<String> getIcons() {
        return iconCodes;
    }

    /**
     * All codes used here are below 65536, so the cast to char keeps the value exactly.
     */
    public static String codeToString(int code) {
        return String.valueOf((char) code);
    }

    /**
     * The typeface is set along with the text; these characters are meant to be drawn in the
     * Fontello font.
     */
    public static void setFontelloText(TextView textView, String text) {
        textView.setTypeface(FontCache.getTypeface(FontCache.FontName.FONTELLO));
        textView.setText(text);
    }

}

/*
 * Splits text for a MultiAutoCompleteTextView at half-width and full-width spaces, so completion
 * replaces only the word under the cursor and a space follows each completed token.
 */
package com.melrero.dr.wallet.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.MultiAutoCompleteTextView;

public class SpaceTokenizer implements MultiAutoCompleteTextView.Tokenizer {
    // Half-width and full-width (ideographic) spaces separate tokens
    public boolean isSeparator(final char c) {
        return c == ' ' || c == '\u3000';
    }

    @Override
    public int findTokenEnd(final CharSequence text, final int cursor) {
        final int len = text.length();
        for (int i = cursor; i < len; i++) {
            if (isSeparator(text.charAt(i))) {
                return i;
            }
        }
        return len;
    }

    @Override
    public int findTokenStart(final CharSequence text, final int cursor) {
        // Walks back to just after the previous separator, then skips separators up to cursor; in
        // "ab cd" with cursor 5 the result is 3.
        int i = cursor;
        while (i > 0 && !isSeparator(text.charAt(i - 1))) {
            i--;
        }
        while (i < cursor && isSeparator(text.charAt(i))) {
            i++;
        }
        return i;
    }

    @Override
    public CharSequence terminateToken(final CharSequence text) {
        int i = text.length();
        while (i > 0 && isSeparator(text.charAt(i - 1))) {
            i--;
        }
        if (i > 0 && isSeparator(text.charAt(i - 1))) {
            return text;
        } else {
            // Spanned input is rebuilt as a SpannableString with its spans copied over the
            // original range, so styling on the completed token survives the added space.
            if (text instanceof Spanned) {
                final SpannableString sp = new SpannableString(text + " ");
                TextUtils.copySpansFrom((Spanned) text, 0, text.length(), Object.class, sp, 0);
                return sp;
            } else {
                return text + " ";
            }
        }
    }
}

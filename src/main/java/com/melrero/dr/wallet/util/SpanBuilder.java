/*
 * Collects text in a SpannableStringBuilder while two parallel stacks hold each open span and the
 * text length at the moment it opened. closeSpan pops both stacks, so spans close in the reverse
 * order of opening and therefore nest.
 */
package com.melrero.dr.wallet.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Builds styled text: a span opened with openSpan covers the text appended until its closeSpan;
 * build() closes the spans still open at the end of the text.
 */
public class SpanBuilder {
    private final SpannableStringBuilder text = new SpannableStringBuilder();
    private final Deque<Object> spans = new ArrayDeque<>();
    private final Deque<Integer> starts = new ArrayDeque<>();

    public SpanBuilder openSpan(Object span) {
        spans.push(span);
        starts.push(text.length());
        return this;
    }

    public SpanBuilder appendText(CharSequence value) {
        text.append(value);
        return this;
    }

    public SpanBuilder closeSpan() {
        // For example: open bold, append "ab", open red, append "c", then close; red covers 2 to
        // 3, and build makes bold cover 0 to 3. Closing when no span is open throws
        // NoSuchElementException.
        text.setSpan(spans.pop(), starts.pop(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public CharSequence build() {
        while (!spans.isEmpty()) {
            closeSpan();
        }
        // Returns the builder itself, not a copy.
        return text;
    }
}

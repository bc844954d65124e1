/*
 * Wraps a SpannableStringBuilder in a chainable builder that appends plain text or text carrying
 * spans. Each method returns the same builder.
 */
package com.netease.citydate.util;

import android.text.Spannable;
import android.text.SpannableStringBuilder;

public class SpannableUtil {
    public static class SpannableBuilder {
        private SpannableStringBuilder builder;

        public SpannableBuilder() {
            this(new SpannableStringBuilder());
        }

        public SpannableBuilder(SpannableStringBuilder builder) {
            this.builder = builder;
        }

        public SpannableStringBuilder getBuilder() {
            return this.builder;
        }

        public SpannableBuilder append(CharSequence charSequence) {
            builder.append(charSequence);
            return this;
        }

        public SpannableBuilder appendWithSpan(CharSequence charSequence, int flag, Object... spans) {
            // Null or empty text adds nothing and attaches none of the spans.
            if (charSequence == null || charSequence.length() == 0) {
                return this;
            }

            // Each span covers exactly the text just appended: with "ab" already held and "cde"
            // added, start is 2 and end is 5.
            int start = builder.length();
            builder.append(charSequence);
            int end = builder.length();
            for (Object span : spans) {
                builder.setSpan(span, start, end, flag);
            }
            return this;
        }

        public SpannableBuilder appendWithDefaultSpan(CharSequence charSequence, Object... spans) {
            // EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge outside the span.
            return appendWithSpan(charSequence, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE, spans);
        }
    }
}

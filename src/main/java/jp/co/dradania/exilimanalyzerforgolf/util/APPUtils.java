/*
 * Builds styled text for views by attaching size spans to a SpannableStringBuilder, which each
 * method returns as the CharSequence itself.
 */
package jp.co.dradania.exilimanalyzerforgolf.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.RelativeSizeSpan;

public class APPUtils {

    /**
     * The label over the value, each in its own size (px).
     */
    public static CharSequence mosaicTwoStringWithSize(String label, int labelSize, String value, int valueSize) {
        SpannableStringBuilder builder = new SpannableStringBuilder(label);
        // Exclusive at both ends, so the newline and value appended next do not take on the label
        // size.
        builder.setSpan(new AbsoluteSizeSpan(labelSize), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append("\n");
        int start = builder.length();
        builder.append(value);
        builder.setSpan(new AbsoluteSizeSpan(valueSize), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * The text with its last character (the unit) smaller.
     */
    public static CharSequence mosaicLastCharWithSmall(String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        if (builder.length() > 0) {
            // For "12m" the span covers index 2 to 3, drawing only "m" at 60 % of the view's size;
            // an empty string gets no span.
            builder.setSpan(new RelativeSizeSpan(0.6f), builder.length() - 1, builder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}

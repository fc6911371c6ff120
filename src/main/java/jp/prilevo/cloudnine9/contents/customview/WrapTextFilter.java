/*
 * An input filter that hard-wraps inserted text to the width of the given TextView by inserting
 * line breaks wherever a run of characters would exceed it. It measures with the view's own paint
 * and its width minus compound padding, taken at the moment each edit is filtered, and returns the
 * rebuilt text to replace the source.
 */
package jp.prilevo.cloudnine9.contents.customview;

import android.text.InputFilter;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.widget.TextView;

public class WrapTextFilter implements InputFilter {
    private final TextView mView;

    public WrapTextFilter(TextView tv) {
        mView = tv;
    }

    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        TextPaint paint = mView.getPaint();
        int filterWidth = mView.getWidth() - mView.getCompoundPaddingLeft() - mView.getCompoundPaddingRight();
        SpannableStringBuilder out = new SpannableStringBuilder();
        int left_index = start;
        for (int i = start; i < end; i++) {
            // Measures from the start of the current line through character i; once that
            // overflows, the line ends before i and i starts the next one.
            if (Layout.getDesiredWidth(source, left_index, i + 1, paint) > filterWidth) {
                CharSequence char_seq = source.subSequence(left_index, i);
                out.append(char_seq);
                out.append("\n");
                left_index = i;
            } else if (source.charAt(i) == '\n') {
                CharSequence char_seq = source.subSequence(left_index, i);
                out.append(char_seq);
                left_index = i;
            }
        }

        // Appends the trailing part that never overflowed; it is skipped when the last segment was
        // already flushed.
        if (left_index < end) {
            CharSequence char_seq = source.subSequence(left_index, end);
            out.append(char_seq);
        }

        return out;
    }
}

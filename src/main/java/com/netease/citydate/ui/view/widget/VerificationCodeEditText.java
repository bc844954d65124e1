/*
 * Limits input to digits and to codeLength characters. Every text change is passed to the
 * listener, and the completeness flag is reported only when it changes.
 */
package com.netease.citydate.ui.view.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Numeric box for an SMS code of a fixed length (android:maxLength, 6 when unset). The listener
 * hears every change, and whether the code is complete each time that flips.
 */
public class VerificationCodeEditText extends EditText {
    private int codeLength;
    /**
     * Starts false and holds the last state reported, so the listener never hears the same
     * validity twice in a row.
     */
    private boolean codeValid;
    private OnCodeChangeListener listener;

    public VerificationCodeEditText(Context context) {
        this(context, null);
    }

    public VerificationCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads maxLength from the raw android-namespace attributes; a missing attribute or a null
        // attrs gives 6.
        codeLength = attrs == null ? 6
                : attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", 6);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // Replaces the whole filter set with a single length limit of codeLength.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(codeLength)});
    }

    public void setOnVerificationCodeChangedListener(OnCodeChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The check also covers changes made before a listener is set, including any made during
        // construction.
        if (listener == null) {
            return;
        }
        // The listener's count parameter receives start, the offset where the change begins.
        listener.onCodeTextChanging(text, start, lengthBefore, lengthAfter);
        boolean valid = text.length() == codeLength;
        // Example with 6 digits: typing the sixth reports true, and deleting one afterwards
        // reports false.
        if (valid != codeValid) {
            codeValid = valid;
            listener.onCodeValidityChanged(valid, text);
        }
    }

    public interface OnCodeChangeListener {
        void onCodeTextChanging(CharSequence text, int count, int lengthBefore, int lengthAfter);

        void onCodeValidityChanged(boolean valid, CharSequence current);
    }
}

/*
 * Builds a horizontal row from an EditText and a clear button. The constructor calls two
 * overridable hooks, inflateLayout and then findViews, and only then reads XML attributes and
 * wires listeners. The clear button is shown only while the field has both focus and text. Tapping
 * it empties the field. Focus changes are forwarded to the focusListeners list.
 */
package com.netease.citydate.ui.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.netease.citydate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 带清楚按钮的编辑框
 */
public class CleanableEditText extends LinearLayout {
    protected EditText editText;
    protected ImageView cleanButton;
    private List<OnFocusChangeListener> focusListeners;

    public CleanableEditText(final Context context) {
        this(context, null);
    }

    /**
     * Both hooks run from this constructor, so a subclass override runs before that subclass's own
     * field initializers. Any layout they inflate must contain edit_text and clean_button, because
     * applyAttributes and bindListeners use both views.
     */
    public CleanableEditText(final Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        inflateLayout();
        findViews();

        applyAttributes(context, attributeSet);
        bindListeners();
    }

    private void applyAttributes(final Context context, AttributeSet attributeSet) {
        setOrientation(HORIZONTAL);
        // Indices 0 to 4 are positions in R.styleable.CleanableEditText and must follow its
        // order. Absent attributes give null text and hint, size 0, TYPE_NULL and the default hint
        // color.
        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.CleanableEditText);
        final String text = a.getString(2);
        final String hintStr = a.getString(3);
        final int textSize = a.getDimensionPixelSize(0, 0);
        final int inputType = a.getInt(4, InputType.TYPE_NULL);
        final int textHintColor = a.getColor(1, context.getResources().getColor(R.color.textview_text_hint_color));

        editText.setText(text);
        editText.setHint(hintStr);
        // A size of 0 means the attribute is absent, and the layout's own size is kept. The value
        // is already in pixels, so passing COMPLEX_UNIT_PX avoids scaling it a second time.
        if (textSize != 0) {
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        // With no inputType attribute, the value set here is TYPE_NULL.
        editText.setInputType(inputType);
        editText.setHintTextColor(textHintColor);

        // The TypedArray must not be read after recycle, which is why all values are copied out
        // first.
        a.recycle();
    }

    private void updateCleanVisibility(boolean hasFocus, boolean hasText) {
        // Text with focus gives VISIBLE. Text without focus gives INVISIBLE, which keeps the
        // button's space. No text gives GONE.
        final int visibility = hasText ? (hasFocus ? View.VISIBLE : View.INVISIBLE) : View.GONE;
        cleanButton.setVisibility(visibility);
    }

    private void bindListeners() {
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateCleanVisibility(hasFocus, editText.getText().length() > 0);
                if (focusListeners != null) {
                    for (OnFocusChangeListener focusListener:focusListeners) {
                        focusListener.onFocusChanged(v, hasFocus);
                    }
                }
            }
        });

        editText.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Focus is read from the EditText because text can also change without focus, for
                // example via setText from code.
                updateCleanVisibility(editText.hasFocus(), s.length() > 0);
            }
        });

        cleanButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This triggers the text watcher above, whose empty text then sets the button to
                // GONE.
                editText.setText("");
            }
        });
    }

    protected void inflateLayout() {
        inflate(getContext(), R.layout.cleanable_edit_text, this);
    }

    /**
     * The watcher added here sits alongside the internal one rather than replacing it.
     */
    public void addTextWatcher(TextWatcher textWatcher) {
        editText.addTextChangedListener(textWatcher);
    }

    protected void findViews() {
        // The list is created here and not in a field initializer, so it already exists when
        // bindListeners runs. A subclass that overrides findViews has to call super.
        focusListeners = new ArrayList<OnFocusChangeListener>();
        editText = (EditText) this.findViewById(R.id.edit_text);
        cleanButton = (ImageView) this.findViewById(R.id.clean_button);
    }

    public ImageView getCleanBtn() {
        return cleanButton;
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * Does nothing for each callback, so a caller overrides only the ones it needs.
     */
    public static class EmptyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    public static interface OnFocusChangeListener {
        public void onFocusChanged(View view, boolean hasFocus);
    }
}

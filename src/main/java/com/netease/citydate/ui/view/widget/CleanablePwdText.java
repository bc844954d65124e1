/*
 * A password variant of the cleanable field that inflates its own layout with an extra eye button.
 * It starts masked with the closed-eye icon. Each tap flips between masked and plain text and
 * swaps the icon to match.
 */
package com.netease.citydate.ui.view.widget;

import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.netease.citydate.R;

public class CleanablePwdText extends CleanableEditText {
    /**
     * Its initializer runs after the super constructor has already called findViews; the value
     * false matches the masked state findViews set.
     */
    private boolean passwordVisible = false;
    private ImageView showPwdButton;

    public CleanablePwdText(final Context context) {
        this(context, null);
    }

    public CleanablePwdText(final Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    private void togglePasswordVisibility() {
        // The flag is flipped first, so the branch below applies the new state.
        passwordVisible = !passwordVisible;
        ImageView pswButton = showPwdButton;
        if (passwordVisible) {
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            pswButton.setImageResource(R.drawable.ic_pwd_visible);
        } else {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            pswButton.setImageResource(R.drawable.ic_pwd_invisible);
        }
        if (editText.hasFocus()) {
            // When the field is focused, the cursor is put back at the end of the text after the
            // switch.
            editText.setSelection(editText.length());
        }
    }

    @Override
    protected void inflateLayout() {
        inflate(getContext(), R.layout.cleanable_pwd_text, this);
    }

    @Override
    protected void findViews() {
        super.findViews();

        showPwdButton = (ImageView) this.findViewById(R.id.show_pwd_btn);

        // This sets the starting state: masked text with the invisible icon, consistent with
        // passwordVisible being false.
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        showPwdButton.setImageResource(R.drawable.ic_pwd_invisible);
        showPwdButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View arg0) {
                togglePasswordVisibility();
            }
        });
    }
}

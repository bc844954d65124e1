/*
 * A round floating button where every constructor applies the same fixed style and sets the button
 * as its own click listener, so a tap opens the version list activity however the button was
 * created.
 */
package com.netease.mobidroid.abtest;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.netease.mobidroid.ResourceIds;

public class FloatActionButton extends AppCompatButton implements View.OnClickListener {
    public FloatActionButton(Context context) {
        super(context);
        setupAppearance();
    }

    public FloatActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupAppearance();
    }

    public FloatActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupAppearance();
    }

    private void setupAppearance() {
        setOnClickListener(this);
        setBackgroundResource(ResourceIds.drawable.da_round_button);
        setText("版本");
        // 17sp is scale-independent, so the label follows the user's font-scale setting.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        setTextColor(Color.parseColor("#FF0076FF"));
        setGravity(Gravity.CENTER);
        // Elevation 6 plus translation Z 4 gives a total z of 10 px, which sets the size of the
        // shadow.
        setElevation(6.0f);
        setTranslationZ(4.0f);
    }

    @Override
    public void onClick(View v) {
        // getContext may not be an activity, which is why start adds FLAG_ACTIVITY_NEW_TASK.
        ExperimentVarListActivity.start(getContext());
    }
}

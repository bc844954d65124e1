/*
 * Shows a ChargePanel that fills a swipe-back Activity, with a back button in the title bar. The
 * panel receives the Bundle stored under the extra key of the launching Intent, and every activity
 * result is forwarded to it after the superclass has handled it.
 */
package com.netease.citydate.ui.activity.chargenew;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.netease.citydate.R;
import com.netease.citydate.ui.activity.SwipeBackActivity;
import com.netease.citydate.ui.view.home.favor.ChargePanel;

public class RechargeWithChat extends SwipeBackActivity{
    private ChargePanel chargeView;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The null check covers a call made before onCreate has assigned chargeView.
        if(chargeView != null){
            chargeView.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Null when the launcher supplied no extra bundle; it is passed to loadArguments
        // unchanged.
        Bundle arguments = intent.getBundleExtra("extra");


        setContentView(R.layout.activity_empty);
        FrameLayout container = findViewById(R.id.container);
        chargeView = new ChargePanel(this);
        container.addView(chargeView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Button btn = (Button)findViewById(R.id.functionBtn);
        btn.setBackgroundResource(R.drawable.titlebar_back);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeftButtonClick();
            }
        });

        // Runs only after the panel has been attached to the container.
        chargeView.loadArguments(arguments);


    }
}

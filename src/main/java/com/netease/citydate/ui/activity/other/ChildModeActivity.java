/*
 * Screen showing whether teen mode is on, read from the boolean inside the "bundle" extra. Its
 * button opens the password screen, either to close the mode or to set a new password. When the
 * mode is on, the screen starts as the root of a fresh task and the title bar is hidden. In that
 * state the back key sends the task to the background instead of leaving, so the user cannot
 * return to the rest of the app through this screen.
 */
package com.netease.citydate.ui.activity.other;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.netease.citydate.R;
import com.netease.citydate.ui.activity.AbstractActivity;

public class ChildModeActivity extends AbstractActivity {

    /**
     * Stays false when the intent or its bundle is missing, which shows the "not open" state.
     */
    boolean childModeOpen = false;

    public static void start(Context context, boolean isChildModeOpen) {
        Intent intent = new Intent(context, ChildModeActivity.class);
        // Clearing the task leaves this screen as the only activity, so no earlier screen remains
        // underneath it.
        if (isChildModeOpen) {
            intent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("isChildModeOpen", isChildModeOpen);
        intent.putExtra("bundle", bundle);
        context.startActivity(intent);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the release of the back key is caught, and only while the mode is on. The press and
        // every other key go to the superclass unchanged.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            if (childModeOpen) {
                handleBackPressed();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    // 模式开启时返回键只把应用退到后台
    private void handleBackPressed() {
        // Passing true lets the task move back even if this activity is not the task's root.
        moveTaskToBack(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("bundle");
            if (bundle != null) {
                childModeOpen = bundle.getBoolean("isChildModeOpen");
            }
        }
        setContentView(R.layout.layout_child_mode);
        setTitleText(getString(R.string.childMode));

        TextView title = findViewById(R.id.title_tv);
        TextView operationBtn = (TextView)findViewById(R.id.operationChildMode);
        // The title bar is shown only while the mode is off, matching the back key, which leaves
        // this screen normally only in that state.
        if (!childModeOpen) {
            findViewById(R.id.titlebar).setVisibility(View.VISIBLE);
            title.setText("青少年模式未开启");
            operationBtn.setText("开启青少年模式");
        } else {
            findViewById(R.id.titlebar).setVisibility(View.GONE);
            title.setText("青少年模式已开启");
            operationBtn.setText("关闭青少年模式");
        }
        operationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With the mode on, the password screen opens in close mode. With the mode off, it
                // opens in set mode, which then moves on to confirmation.
                ChildModeSetPasswordActivity.start(ChildModeActivity.this, childModeOpen ? ChildModeSetPasswordActivity.TYPE_CLOSE :ChildModeSetPasswordActivity.TYPE_SET);
                overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
            }
        });

    }
}

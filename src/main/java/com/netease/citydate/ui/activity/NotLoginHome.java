/*
 * Entry screen for a user who is not signed in; it inflates the not_login_home layout, logs its
 * start, and wires two text views that each start a separate activity: one opens the Login screen
 * and the other opens the Register screen.
 */
package com.netease.citydate.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.netease.citydate.R;
import com.netease.citydate.ui.activity.login.Login;
import com.netease.citydate.ui.activity.register.Register;

public class NotLoginHome extends BaseActivity {

    private TextView loginTv;
    private TextView registerTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.not_login_home);
        Log.i(this.getClass().getName(), "启动日志：NotLoginHome页启动");

        loginTv = (TextView) findViewById(R.id.loginTv);
        loginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(NotLoginHome.this, Login.class);
                startActivity(intent);
                Log.i(this.getClass().getName(), "启动日志：点击登陆按钮进入Login页面");
            }
        });

        registerTv = (TextView) findViewById(R.id.registerTv);
        registerTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(NotLoginHome.this, Register.class);
                startActivity(intent);
                Log.i(this.getClass().getName(), "启动日志：点击注册按钮进入Register页面");
            }
        });
    }

    /**
     * The body is empty, so this screen takes no action of its own when the goBack hook is called.
     */
    @Override
    protected void goBack() {
    }
}

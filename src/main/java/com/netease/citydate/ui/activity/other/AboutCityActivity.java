/*
 * Shows the about screen and turns three rows into links. Tapping a row starts the in-app web page
 * activity with that row's address in the "url" extra. onCreate sets the layout and title, then
 * binds one click listener per row. All three listeners go through openWebPage, so every link
 * launches the same way with the same transition.
 */
package com.netease.citydate.ui.activity.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.netease.citydate.R;
import com.netease.citydate.ui.activity.AbstractActivity;
import com.netease.citydate.ui.activity.web.FunctionalWebPage;

public class AboutCityActivity extends AbstractActivity {
    // SDK列表的url
    private static final String SDK_LIST_URL = "https://app.example/special/sdklist.html";
    // 隐私政策的url
    private static final String PRIVATE_POLICY_URL = "https://corp.example/gb/legal.html";

    // 注册条款的url
    private static final String SERVICE_AGREEMENT_URL = "https://www.example/regterms.do";

    // 打开网页
    private void openWebPage(String url) {
        Intent intent = new Intent();
        intent.setClass(this, FunctionalWebPage.class);
        intent.putExtra("url", url);
        startActivity(intent);
        // Called right after startActivity so the new page slides in from the right while this one
        // slides out to the left, replacing the default transition.
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null and fail on setOnClickListener.
        setContentView(R.layout.layout_about_city);
        setTitleText(getString(R.string.about));

        findViewById(R.id.private_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebPage(PRIVATE_POLICY_URL);
            }
        });
        findViewById(R.id.sdk_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebPage(SDK_LIST_URL);
            }
        });
        findViewById(R.id.service_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebPage(SERVICE_AGREEMENT_URL);
            }
        });
    }
}

/*
 * Static contact screen that only inflates its layout and sets the title from a string resource.
 */
package com.netease.citydate.ui.activity.other;

import android.os.Bundle;

import com.netease.citydate.R;
import com.netease.citydate.ui.activity.AbstractActivity;

public class ContactMeActivity extends AbstractActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_contact_me);
        setTitleText(getString(R.string.contact_me));
    }
}

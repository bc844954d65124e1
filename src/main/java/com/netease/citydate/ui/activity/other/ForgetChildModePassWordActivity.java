/*
 * Static screen that tells a user who forgot the teen-mode password how to ask support by email to
 * turn the mode off. The text is built once in onCreate. It puts the stored login id into the
 * suggested subject line so the request names the account, and it asks for identity photos for the
 * check.
 */
package com.netease.citydate.ui.activity.other;

import android.os.Bundle;
import android.widget.TextView;

import com.netease.citydate.prefs.PreferenceData;

import com.netease.citydate.R;
import com.netease.citydate.ui.activity.AbstractActivity;

public class ForgetChildModePassWordActivity extends AbstractActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_child_mode_forget_password);
        setTitleText(getString(R.string.login_forget_password));
        TextView sendContent = findViewById(R.id.descTv);
        // The login id is read once when the text is built, so the subject line shows the id
        // stored when this screen opens.
        String emailContent = "如果您忘记了青少年模式的密码，可通过发送邮件的方式，联系人工客服（仅限18周岁以上成年人）\n" +
                "\n" +
                "1.邮件主题：\n" +
                "ID" + PreferenceData.getRawString("LOGIN_UID") + " 忘记青少年模式密码\n" +
                "\n" +
                "2.请在邮件中上传您本人的身份证正反面照片\n" +
                "\n" +
                "3.请将邮件发送至 support@mail.example\n" +
                "\n" +
                "\n" +
                "\n" +
                "审核通过后，我们将为您关闭青少年模式。\n" +
                "您的资料仅用于本次审核，同城约会不会泄露您的个人信息，并会尽快为您处理。";
        sendContent.setText(emailContent);
    }
}

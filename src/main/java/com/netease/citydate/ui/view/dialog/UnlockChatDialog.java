/*
 * Shows a modal dialog that offers either to open a chat with the named user by paying gold, or to
 * open VIP, and reports the choice to the listener. The gold amount comes from preferences and is
 * drawn in its own colour ahead of a formatted label that contains the nick. Each action button
 * notifies the listener if one is set and then closes the dialog. The close button only dismisses
 * the dialog.
 */
package com.netease.citydate.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.netease.citydate.R;
import com.netease.citydate.prefs.PreferenceData;
import android.text.style.ForegroundColorSpan;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.SpannableUtil;

public class UnlockChatDialog {
    public interface UnlockChatListener {
        void onOpenChat();

        void onOpenVip();
    }

    UnlockChatListener listener;

    public UnlockChatDialog(UnlockChatListener listener) {
        this.listener = listener;
    }

    public void show(Context context, String nick) {
        final Dialog dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setContentView(R.layout.unlock_chat_dialog);
        TextView tv_gold = (TextView) dialog.findViewById(R.id.tv_gold);
        TextView btn_open_chat = (TextView) dialog.findViewById(R.id.btn_open_chat);
        TextView btn_open_vip = (TextView) dialog.findViewById(R.id.btn_open_vip);
        View btn_close = dialog.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The amount is read from the "LOGIN_ACCOUNT_MSG_FREE" preference, falling back to 40 when
        // it is not available.
        int free_gold = PreferenceData.getIntegerOrDefault("LOGIN_ACCOUNT_MSG_FREE", 40);
        // With 40, the first line reads "支付 40金币", and only the amount with its unit is coloured.
        // The nick label starts on the next line.
        tv_gold.setText(new SpannableUtil.SpannableBuilder().append("支付 ")
                .appendWithDefaultSpan(free_gold + "金币\n", new ForegroundColorSpan(Color.parseColor("#e9558a")))
                .append(Global.getResources().getString(R.string.label_open_chat_now, nick)).getBuilder());

        btn_open_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOpenChat();
                }
                dialog.dismiss();
            }
        });
        btn_open_vip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOpenVip();
                }
                dialog.dismiss();
            }
        });
        // This blocks dismissal by touches outside the dialog. The back key is unaffected and
        // still cancels it, since the dialog stays cancelable.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}

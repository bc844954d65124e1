/*
 * Shows a policy notice from a FeedCard in a ConfirmDialog that back or an outside touch cannot
 * close. Highlighted phrases in the content become colored clickable links, and the card's actions
 * become up to two buttons. Every link or button tap goes through handleLink. handleLink either
 * stores the card's version under a key from getUserScopedKey or opens the URL in
 * FunctionalWebPage.
 */
package com.netease.citydate.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;

import com.netease.citydate.R;
import com.netease.citydate.login.bean.FeedCard;
import com.netease.citydate.prefs.PreferenceData;
import com.netease.citydate.prefs.PreferenceKeys;
import com.netease.citydate.ui.activity.web.FunctionalWebPage;
import com.netease.citydate.ui.view.dialog.ConfirmDialog;

public class PolicyDialog {
    // Link that confirms the policy version instead of opening a page
    private final String policyUrl = "citydate://policyUpdates/confirm";

    private void handleLink(Context context, FeedCard card, String url) {
        // Null or empty URLs, such as an action without a url, do nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (policyUrl.equals(url)) {
            // For this link the version is stored and no page is opened.
            PreferenceData.saveRawString(PreferenceKeys.getUserScopedKey("HOME_PRIVACY_POLICY_VERSION"), card.version);
            return;
        }

        Intent intent = new Intent();
        intent.setClass(context, FunctionalWebPage.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    public void showDialog(final Context context, final FeedCard card) {
        if (card == null || card.content == null) {
            return;
        }
        // Turns literal backslash-n pairs into real line breaks. This writes back into
        // card.content, so a later call on the same card sees the converted text.
        card.content = card.content.replace("\\n", "\n");
        ConfirmDialog confirmDialog = new ConfirmDialog(context);
        confirmDialog.setCancelable(false);
        confirmDialog.setCanceledOnTouchOutside(false);

        if (!TextUtils.isEmpty(card.title)) {
            confirmDialog.setTitleText(card.title);
        }

        Spannable spannable = SpannableStringBuilder.valueOf(card.content);
        if (card.highlights != null && !card.highlights.isEmpty()) {
            for (int i = 0; i < card.highlights.size(); i++) {
                final FeedCard.Highlight h = card.highlights.get(i);
                final String text = h.text;
                final String color = h.color;
                final String url = h.url;
                // Only the first occurrence is linked, and a phrase not found is skipped. For
                // content "Read the Privacy Policy" and text "Privacy", start is 9 and the span
                // covers 9 to 16.
                int start = card.content.indexOf(text);
                if (start == -1) {
                    continue;
                }

                ClickableSpan span = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        handleLink(context, card, url);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // The color string is parsed each time the span is drawn. Since super is
                        // not called, the link gets this color but no underline.
                        ds.setColor(Color.parseColor(color));
                    }
                };
                spannable.setSpan(span, start, start + text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // LinkMovementMethod must be set on the message view for taps on the clickable spans to
        // reach onClick.
        confirmDialog.getMessageView().setMovementMethod(LinkMovementMethod.getInstance());
        confirmDialog.setMessage(spannable);

        // No actions gives one confirm button with no listener, and one action fills the right
        // button. Two or more put the first action on the right and the second on the left, and
        // the rest are ignored. Empty texts fall back to the confirm and cancel strings.
        if (card.actions == null || card.actions.size() <= 0) {
            confirmDialog.setRightButtonBackground(R.drawable.dialog_bottom_round);
            confirmDialog.setRightButton(Global.getResources().getString(R.string.confirm), null);

        } else {
            boolean oneButton = card.actions.size() == 1;
            final FeedCard.Action action = card.actions.get(0);

            if (oneButton) {
                confirmDialog.setRightButtonBackground(R.drawable.dialog_bottom_round);
                confirmDialog.setRightButton(TextUtils.isEmpty(action.text) ? Global.getResources().getString(R.string.confirm) : action.text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handleLink(context, card, action.url);
                    }
                });
            } else {
                final FeedCard.Action action2 = card.actions.get(1);
                confirmDialog.setLeftButton(TextUtils.isEmpty(action2.text) ? Global.getResources().getString(R.string.cancel) : action2.text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handleLink(context, card, action2.url);
                    }
                });
                confirmDialog.setRightButton(TextUtils.isEmpty(action.text) ? Global.getResources().getString(R.string.confirm) : action.text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handleLink(context, card, action.url);
                    }
                });
            }
        }

        confirmDialog.show();
    }
}

/*
 * Builds the home screen's left function menu from one inflated layout and keeps one row
 * highlighted as the current selection. Each row gets an icon, a label and a string tag. Every row
 * shares one click listener leading to selectItem, which swaps highlight drawables, clears the
 * visitor or favor badge, records the tag and tells Home to show the function. Home pushes state
 * back through the count, VIP and gold setters, and updateDailyDot toggles the greeting row.
 * Home's recorded touch coordinates gate every tap.
 */
package com.netease.citydate.ui.view.home.left;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.citydate.R;
import com.netease.citydate.prefs.PreferenceKeys;
import com.netease.citydate.prefs.PreferenceData;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.DateUtil;
import com.netease.citydate.util.SpannableUtil;
import com.netease.citydate.util.StringUtil;
import com.netease.citydate.ui.activity.Home;
import com.netease.citydate.ui.util.TouchUtil;
import com.netease.citydate.ui.view.home.HomeBaseView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressLint("ViewConstructor")
public class FunctionListView extends HomeBaseView {
    /**
     * Starts as the selected row and is the only row drawn with the home_function2 drawable pair.
     */
    public View memberRecommendView;
    /**
     * Row currently highlighted. It is set during construction and compared by identity in
     * selectItem to decide which drawables to restore.
     */
    public View selectedView;
    /**
     * Tag string of the last row accepted by selectItem, including repeat taps on the same row.
     */
    public String selectedTag;
    public View opinionFeedbackView;
    /**
     * Badge for new visitors. setVisitorCount shows or hides it, and selectItem hides it when the
     * visitor row is opened.
     */
    public TextView visitorNewTv;
    public TextView favorNewTv;
    /**
     * Its visibility decides what a tap on the version label does: if visible, Home runs a version
     * check; otherwise a toast says the app is already current.
     */
    public ImageView versionTipsIv;
    private Home home;
    private View visitorView;
    private View favorView;
    private View recommendOldView;
    private View personalCenterView;
    private View sayHelloView;
    private View accountRechargeView;
    private TextView rechargeGoldTv;
    private TextView rechargeTipTv;
    private View upgradeVipView;
    private TextView vipTitleTv;
    private TextView vipTipTv;
    private View settingView;
    private View aboutView;
    private View promoteAppView;
    private TextView visitorCountTv;
    private TextView favorCountTv;
    private TextView versionTv;
    private String channel;
    /**
     * Shared by every menu row. It passes notify = true, so each accepted tap also asks Home to
     * show the function list.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectItem(v ,true);
        }
    };

    public FunctionListView(Home context) {
        super(context);
        initView(context);
    }

    private void initView(Home context){
        home = context;
        channel = Global.getChannel();
        Log.d("channel", "channel :" + channel);
        // Inflated without a parent and added as this view's child at the end of initView, so all
        // the lookups below search this tree.
        View view = LayoutInflater.from(context).inflate(R.layout.home_function_list, null);
        memberRecommendView = view.findViewById(R.id.memberRecommendView);
        // This background is replaced by the focus drawable at the end of initView, because this
        // row starts selected.
        memberRecommendView.setBackgroundResource(R.drawable.home_function2_default);
        ((ImageView) memberRecommendView.findViewById(R.id.iv)).setBackgroundResource(R.drawable.home_left_recommend_new);
        ((TextView) memberRecommendView.findViewById(R.id.tv)).setText(R.string.recommand);
        memberRecommendView.setTag("memberRecommendView");
        memberRecommendView.setOnClickListener(clickListener);
        View interactiveView = view.findViewById(R.id.interactiveView);
        visitorView = interactiveView.findViewById(R.id.visitorView);
        visitorView.setTag("visitorView");
        visitorView.setOnClickListener(clickListener);
        visitorCountTv = (TextView) interactiveView.findViewById(R.id.visitorCountTv);
        visitorNewTv = (TextView) interactiveView.findViewById(R.id.visitorNewTv);

        favorView = interactiveView.findViewById(R.id.favorView);
        favorView.setTag("favorView");
        favorView.setOnClickListener(clickListener);
        favorCountTv = (TextView) interactiveView.findViewById(R.id.favorCountTv);
        favorNewTv = (TextView) interactiveView.findViewById(R.id.favorNewTv);
        // Loaded from assets once and reused for all four count labels.
        Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_regular.ttf");
        favorCountTv.setTypeface(typeFace);
        favorNewTv.setTypeface(typeFace);
        visitorCountTv.setTypeface(typeFace);
        visitorNewTv.setTypeface(typeFace);
        recommendOldView = view.findViewById(R.id.recommendOldView);
        ((ImageView) recommendOldView.findViewById(R.id.iv)).setBackgroundResource(R.drawable.home_left_recommend);
        ((TextView) recommendOldView.findViewById(R.id.tv)).setText(R.string.recommend_old);
        recommendOldView.setTag("recommendOldView");
        recommendOldView.setOnClickListener(clickListener);
        personalCenterView = view.findViewById(R.id.personalCenterView);
        ((ImageView) personalCenterView.findViewById(R.id.iv)).setBackgroundResource(R.drawable.home_left_personal);
        ((TextView) personalCenterView.findViewById(R.id.tv)).setText(R.string.personal_center);
        personalCenterView.setTag("personalCenterView");
        personalCenterView.setOnClickListener(clickListener);
        sayHelloView = view.findViewById(R.id.sayHelloView);
        ((ImageView) sayHelloView.findViewById(R.id.iv)).setBackgroundResource(R.drawable.home_left_greet);
        ((TextView) sayHelloView.findViewById(R.id.tv)).setText(R.string.say_hello);
        sayHelloView.setTag("sayHelloView");
        sayHelloView.setOnClickListener(clickListener);
        accountRechargeView = view.findViewById(R.id.accountRechargeView);
        rechargeGoldTv = (TextView) accountRechargeView.findViewById(R.id.tv);
        ((ImageView) accountRechargeView.findViewById(R.id.iv)).setBackgroundResource(R.drawable.home_left_charge);
        rechargeGoldTv.setText(R.string.recharge_gold);
        rechargeTipTv = (TextView) accountRechargeView.findViewById(R.id.tv_service_tip);
        // Both tip lines start hidden. setRechargeGold and setVipInfo show them when a description
        // is supplied.
        rechargeTipTv.setVisibility(GONE);
        accountRechargeView.setTag("accountRechargeView");
        accountRechargeView.setOnClickListener(clickListener);
        upgradeVipView = view.findViewById(R.id.upgradeVip);
        // Visibility follows a stored flag here and again on every setVipInfo call, so a later
        // change of the flag takes effect at the next update.
        upgradeVipView.setVisibility(
                PreferenceData.getBoolean("VIP_GUIDE_NEED_HIDDEN") ? View.GONE : View.VISIBLE);
        ((ImageView) upgradeVipView.findViewById(R.id.iv)).setBackgroundResource(R.drawable.home_left_vip);
        vipTitleTv = (TextView) upgradeVipView.findViewById(R.id.tv);
        vipTitleTv.setText(R.string.upgrade_vip);

        vipTipTv = (TextView) upgradeVipView.findViewById(R.id.tv_service_tip);
        vipTipTv.setVisibility(GONE);
        upgradeVipView.setTag("upgradeVipView");
        upgradeVipView.setOnClickListener(clickListener);
        settingView = view.findViewById(R.id.settingView);
        ((ImageView) settingView.findViewById(R.id.iv)).setBackgroundResource(R.drawable.home_left_setting);
        ((TextView) settingView.findViewById(R.id.tv)).setText(R.string.setting);
        settingView.setTag("settingView");
        settingView.setOnClickListener(clickListener);
        opinionFeedbackView = view.findViewById(R.id.opinionFeedbackView);
        ((ImageView) opinionFeedbackView.findViewById(R.id.iv)).setBackgroundResource(R.drawable.home_left_feedback);
        ((TextView) opinionFeedbackView.findViewById(R.id.tv)).setText(R.string.opinion_feedback);
        opinionFeedbackView.setTag("opinionFeedbackView");
        opinionFeedbackView.setOnClickListener(clickListener);
        aboutView = view.findViewById(R.id.aboutView);
        aboutView.setTag("aboutView");
        aboutView.setOnClickListener(clickListener);

        promoteAppView = view.findViewById(R.id.promoteAppView);
        ((ImageView) promoteAppView.findViewById(R.id.iv)).setBackgroundResource(R.drawable.home_left_box);
        ((TextView) promoteAppView.findViewById(R.id.tv)).setText(R.string.promote_app);
        promoteAppView.setTag("promoteAppView");
        promoteAppView.setOnClickListener(clickListener);
        // The promotion row is hidden for one distribution channel only.
        if (channel.equals("huawei")) {
            promoteAppView.setVisibility(View.GONE);
        }
        versionTv = (TextView) view.findViewById(R.id.versionTv);
        versionTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Version clicks are ignored when the touch moved, using the same guard as
                // selectItem.
                if (!TouchUtil.isClick(home.downX, home.downY, home.lastRawX, home.lastRawY)) {
                    return;
                }
                // versionTipsIv is assigned below, after this listener is installed but before any
                // click can arrive.
                if (versionTipsIv.getVisibility() == VISIBLE) {
                    home.checkVersion(Global.getVersionName());
                } else {
                    Global.showToast("已是最新版本");
                }
            }
        });
        versionTv.setText(Global.getVersionName());
        versionTipsIv = (ImageView) view.findViewById(R.id.versionTipsIv);
        // Initial selection: the recommend row shows its arrow and focus background, matching what
        // selectItem sets when that row is chosen.
        selectedView = memberRecommendView;
        memberRecommendView.findViewById(R.id.arrow).setVisibility(VISIBLE);
        memberRecommendView.setBackgroundResource(R.drawable.home_function2_focus);
        addView(view);
    }

    /**
     * Shows the greeting row only when the daily info was fetched today but nothing was sent
     * today. Example: fetched and sent today hides it; fetched today but sent on another day shows
     * it; fetched on an earlier day hides it whatever the send day.
     */
    public void updateDailyDot() {
        boolean showDot;
        String nowDayStr = DateUtil.getTodayDate();
        String lastChatDayStr = PreferenceData.getRawString(PreferenceKeys.getUserScopedKey("HOME_DAILY_POPUP_LAST_GET_INFO_DAY"));

        // Days compare as strings ignoring case, so stored values must use the same format as
        // getTodayDate. A null stored value never matches.
        if (nowDayStr.equalsIgnoreCase(lastChatDayStr)) {
            String lastSendDayStr = PreferenceData.getRawString(PreferenceKeys.getUserScopedKey("HOME_DAILY_POPUP_LAST_SEND_DAY"));
            showDot = !nowDayStr.equalsIgnoreCase(lastSendDayStr);
        } else {
            showDot = false;
        }
        if (showDot) {
            sayHelloView.setVisibility(VISIBLE);
        } else {
            sayHelloView.setVisibility(GONE);
        }
    }

    /**
     * Moves the highlight from selectedView to view, then records the tag and, if notify is set,
     * asks Home to show the list. Rows are styled by a fixed rule. Visitor, favor and about rows
     * have no arrow toggled. Visitor and favor use the inter drawables, and about keeps its
     * background. The recommend row uses the function2 pair and every other row the plain pair.
     * Restoring the old row and focusing the new one must apply the same rule, or a row keeps a
     * stale focus look.
     */
    public void selectItem(View view, boolean notify) {
        // Taps where the finger moved between Home's recorded down position and its last position
        // are dropped before any state changes.
        if (!TouchUtil.isClick(home.downX, home.downY, home.lastRawX, home.lastRawY)) {
            return;
        }
        // The greeting row opens Home's daily popup and never becomes the selection, so the
        // highlight and selectedTag stay on the previous row.
        if (view == sayHelloView) {
            home.showDailyPopupFromCache();
            return;
        }
        if (selectedView != view) {
            if (selectedView != visitorView && selectedView != favorView && selectedView != aboutView) {
                selectedView.findViewById(R.id.arrow).setVisibility(INVISIBLE);
            }
            if (selectedView == memberRecommendView) {
                selectedView.setBackgroundResource(R.drawable.home_function2_default);
            } else if (selectedView == visitorView || selectedView == favorView) {
                selectedView.setBackgroundResource(R.drawable.home_function_inter_default);
            } else if (selectedView == aboutView) {
                // aboutView keeps its own background
            } else {
                selectedView.setBackgroundResource(R.drawable.home_function_default);
            }

            if (view != visitorView && view != favorView && view != aboutView) {
                view.findViewById(R.id.arrow).setVisibility(VISIBLE);
            }
            if (view == memberRecommendView) {
                view.setBackgroundResource(R.drawable.home_function2_focus);
            } else if (view == visitorView || view == favorView) {
                view.setBackgroundResource(R.drawable.home_function_inter_focus);
            } else if (view == aboutView) {
                // aboutView keeps its own background
            } else {
                view.setBackgroundResource(R.drawable.home_function_focus);
            }

            // Opening the row clears its badge. visitorMode records whether a badge was showing
            // at that moment, before Home refreshes its tips.
            if (view == visitorView) {
                if (visitorNewTv.getVisibility() == VISIBLE) {
                    visitorNewTv.setVisibility(INVISIBLE);
                    home.visitorMode = true;
                } else {
                    home.visitorMode = false;
                }
                // Runs on every visitor-row tap, after the flag is set, so Home refreshes its tips
                // knowing whether a badge was just cleared.
                home.updateFunctionTips();
            }
            if (view == favorView) {
                if (favorNewTv.getVisibility() == VISIBLE) {
                    favorNewTv.setVisibility(INVISIBLE);
                    home.favorOpen = true;
                } else {
                    home.favorOpen = false;
                }
                home.updateFunctionTips();
            }
            selectedView = view;
        } else {
            // Tapping the row that is already selected leaves the highlight unchanged but still
            // clears a visible badge and refreshes Home's tips.
            if (view == visitorView) {
                if (visitorNewTv.getVisibility() == VISIBLE) {
                    visitorNewTv.setVisibility(INVISIBLE);
                    home.visitorMode = true;
                } else {
                    home.visitorMode = false;
                }
                home.updateFunctionTips();
            }
            if (view == favorView) {
                if (favorNewTv.getVisibility() == VISIBLE) {
                    favorNewTv.setVisibility(INVISIBLE);
                    home.favorOpen = true;
                } else {
                    home.favorOpen = false;
                }
                home.updateFunctionTips();
            }
        }
        // The tag is cast to String, so every row routed here needs a String tag, as set in
        // initView.
        selectedTag = (String) view.getTag();
        if (notify) {
            home.showFunctionList();
        }
    }

    /**
     * The total goes into the count label, and the new-visitor badge is padded by digit count.
     * Example: "" or "0" hides it, "7" shows " 7 ", "42" shows "  42  ", and any value of three or
     * more characters shows "  99+  " without being parsed.
     */
    public void setVisitorCount(String postCount, String visitShowEventCount) {
        visitorCountTv.setText(postCount);
        if (StringUtil.isEmptyString(visitShowEventCount) || "0".equalsIgnoreCase(visitShowEventCount)) {
            visitorNewTv.setVisibility(GONE);
            visitorNewTv.setText(" 0 ");
        }
        else if (visitShowEventCount.length() == 1) {
            visitorNewTv.setText(" " + visitShowEventCount + " ");
            visitorNewTv.setVisibility(VISIBLE);
        }
        else if (visitShowEventCount.length() == 2) {
            visitorNewTv.setText("  " + visitShowEventCount + "  ");
            visitorNewTv.setVisibility(VISIBLE);
        }
        else {
            visitorNewTv.setText("  99+  ");
            visitorNewTv.setVisibility(VISIBLE);
        }
    }

    /**
     * Same rules as setVisitorCount, applied to the favor badge. Example: "5" shows " 5 " and
     * "123" shows "  99+  ".
     */
    public void setFavorCount(String postCount, String newFavorCount) {
        favorCountTv.setText(postCount);
        if (StringUtil.isEmptyString(newFavorCount) || "0".equalsIgnoreCase(newFavorCount)) {
            favorNewTv.setVisibility(GONE);
            favorNewTv.setText(" 0 ");
        }
        else if (newFavorCount.length() == 1) {
            favorNewTv.setText(" " + newFavorCount + " ");
            favorNewTv.setVisibility(VISIBLE);
        }
        else if (newFavorCount.length() == 2) {
            favorNewTv.setText("  " + newFavorCount + "  ");
            favorNewTv.setVisibility(VISIBLE);
        }
        else {
            favorNewTv.setText("  99+  ");
            favorNewTv.setVisibility(VISIBLE);
        }
    }

    /**
     * Non-VIP users see the plain upgrade label. VIP users see the renew label with a smaller
     * second line giving the end time.
     */
    public void setVipInfo(boolean isVip, String endTimeStr, String desc) {
        if (!isVip) {
            vipTitleTv.setText(R.string.upgrade_vip);
        } else {
            SpannableUtil.SpannableBuilder builder = new SpannableUtil.SpannableBuilder();
            // An end time in the 年/月/日 pattern is rewritten as yyyy.MM.dd. If parsing fails, the
            // original text is kept and only the stack trace is printed.
            SimpleDateFormat formatOld = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
            if (!StringUtil.isEmptyString(endTimeStr)) {
                try {
                    Date date = formatOld.parse(endTimeStr);
                    SimpleDateFormat formatNew = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
                    endTimeStr = formatNew.format(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            // The second line starts after a newline and is sized to half the title's current text
            // size in pixels. Example: a 32 px title gives a 16 px line.
            SpannableUtil.SpannableBuilder spBuilder = builder.append(Global.getResources().getString(R.string.renew_vip))
                    .appendWithDefaultSpan("\n有效期至" + endTimeStr,
                            new Object[]{new AbsoluteSizeSpan((int) (vipTitleTv.getTextSize() * 0.5))});
            vipTitleTv.setText(spBuilder.getBuilder());
        }
        // The tip line is shown only for a non-empty description, whether or not the user is a
        // VIP.
        if (TextUtils.isEmpty(desc)) {
            vipTipTv.setVisibility(GONE);
        } else {
            vipTipTv.setText(desc);
            vipTipTv.setVisibility(VISIBLE);
        }
        upgradeVipView.setVisibility(PreferenceData.getBoolean("VIP_GUIDE_NEED_HIDDEN") ? View.GONE : View.VISIBLE);
    }

    /**
     * gold is inserted into the recharge_gold_format string, and the tip line below it follows
     * desc the same way as in setVipInfo.
     */
    public void setRechargeGold(String gold, String desc) {
        rechargeGoldTv.setText(Global.getResources().getString(R.string.recharge_gold_format, gold));
        if (TextUtils.isEmpty(desc)) {
            rechargeTipTv.setVisibility(GONE);
        } else {
            rechargeTipTv.setText(desc);
            rechargeTipTv.setVisibility(VISIBLE);
        }
    }
}

/*
 * Builds and drives the home screen's side function list: one layout is inflated, each entry gets
 * a string tag, and all taggable entries share one click listener that routes into setFocusedItem.
 * setFocusedItem moves the arrow and the highlighted background from the previously focused entry
 * to the clicked one, clears the visitor or favor new-count badge and writes the matching flag
 * back to Home, then asks Home to show the function list. The Home instance is shared state: its
 * recorded touch coordinates decide whether a tap counts as a click, and its visitorMode and
 * favorOpen fields are written here. The public setters fill in counts, VIP status, gold balance
 * and the greeting entry's visibility after construction.
 */
package com.netease.citydate.ui.view.home.function;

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
import com.netease.citydate.prefs.PreferenceData;
import com.netease.citydate.prefs.PreferenceKeys;
import com.netease.citydate.message.util.MessageUtils;
import com.netease.citydate.ui.activity.Home;
import com.netease.citydate.ui.util.TouchUtil;
import com.netease.citydate.ui.view.home.HomeBaseView;
import com.netease.citydate.util.DateUtil;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.SpannableUtil;
import com.netease.citydate.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressLint("ViewConstructor")
public class HomeFunctionListView extends HomeBaseView {

    /**
     * Owning activity; it supplies the touch coordinates used for click filtering and receives the
     * popup, version-check and function-list requests.
     */
    private Home home;
    public View memberRecommendView;
    private View visitorView;
    public TextView visitorNewBadge;
    private View favorView;
    public TextView favorNewBadge;
    private View recommendOldView;
    private View personalCenterView;
    private View accountRechargeView;
    private View settingView;
    private View promoteAppView;
    public View opinionFeedbackView;
    private View aboutView;
    /**
     * Set to memberRecommendView during initView and only ever replaced by a clicked entry, so it
     * is never null; setFocusedItem relies on that when it restores the old entry's drawables.
     */
    public View focusedView; // currently selected item

    private TextView versionTv;
    public ImageView versionTipsIcon;

    private TextView visitorCountTv;
    private TextView favorCountTv;
    private TextView rechargeTv;
    private TextView rechargeTipTv;
    private TextView upgradeVipTv;
    private TextView upgradeVipTipTv;
    private View sayHelloView;
    /**
     * Holds the tag of the last entry accepted by setFocusedItem, e.g. "visitorView"; it stays
     * null until the first accepted click, and a greeting click never changes it.
     */
    public String selectedTag;
    private String channel;

    /**
     * Passes true so each accepted click also makes Home show the function list.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setFocusedItem(v, true);
        }
    };

    public HomeFunctionListView(Home home) {
        super(home);
        initView(home);
    }

    private void initView(final Home home) {
        this.home = home;
        // The sanitized channel decides further down whether the promote-app entry is shown.
        this.channel = MessageUtils.sanitize(Global.getChannel());
        Log.d("channel", "channel :"+channel);
        // Inflated with no parent, so the layout root's own layout params are not applied; the
        // tree is attached with addView only after every entry is configured.
        View rootView = LayoutInflater.from(home).inflate(R.layout.home_function_list, null);

        memberRecommendView = rootView.findViewById(R.id.memberRecommendView);
        // This entry alone uses the function2 drawable pair, and setFocusedItem uses the same pair
        // when it restores or highlights it.
        memberRecommendView.setBackgroundResource(R.drawable.home_function2_default);
        ImageView iv = (ImageView) memberRecommendView.findViewById(R.id.iv);
        iv.setBackgroundResource(R.drawable.home_left_recommend_new);
        TextView tv = (TextView) memberRecommendView.findViewById(R.id.tv);
        tv.setText(R.string.recommand);
        memberRecommendView.setTag("memberRecommendView");
        memberRecommendView.setOnClickListener(clickListener);

        View interactiveView = rootView.findViewById(R.id.interactiveView);

        visitorView = interactiveView.findViewById(R.id.visitorView);
        visitorView.setTag("visitorView");
        visitorView.setOnClickListener(clickListener);
        visitorCountTv = (TextView) interactiveView.findViewById(R.id.visitorCountTv);
        visitorNewBadge = (TextView) interactiveView.findViewById(R.id.visitorNewTv);

        favorView = interactiveView.findViewById(R.id.favorView);
        favorView.setTag("favorView");
        favorView.setOnClickListener(clickListener);
        favorCountTv = (TextView) interactiveView.findViewById(R.id.favorCountTv);
        favorNewBadge = (TextView) interactiveView.findViewById(R.id.favorNewTv);

        // One typeface loaded from the app assets is shared by the two count labels and the two
        // badges.
        Typeface tf = Typeface.createFromAsset(home.getAssets(), "fonts/roboto_regular.ttf");
        favorCountTv.setTypeface(tf);
        favorNewBadge.setTypeface(tf);
        visitorCountTv.setTypeface(tf);
        visitorNewBadge.setTypeface(tf);

        recommendOldView = rootView.findViewById(R.id.recommendOldView);
        iv = (ImageView) recommendOldView.findViewById(R.id.iv);
        iv.setBackgroundResource(R.drawable.home_left_recommend);
        tv = (TextView) recommendOldView.findViewById(R.id.tv);
        tv.setText(R.string.recommend_old);

        recommendOldView.setTag("recommendOldView");
        recommendOldView.setOnClickListener(clickListener);

        personalCenterView = rootView.findViewById(R.id.personalCenterView);
        iv = (ImageView) personalCenterView.findViewById(R.id.iv);
        iv.setBackgroundResource(R.drawable.home_left_personal);
        tv = (TextView) personalCenterView.findViewById(R.id.tv);
        tv.setText(R.string.personal_center);

        personalCenterView.setTag("personalCenterView");
        personalCenterView.setOnClickListener(clickListener);

        sayHelloView = rootView.findViewById(R.id.sayHelloView);
        iv = (ImageView) sayHelloView.findViewById(R.id.iv);
        iv.setBackgroundResource(R.drawable.home_left_greet);
        tv = (TextView) sayHelloView.findViewById(R.id.tv);
        tv.setText(R.string.say_hello);
        sayHelloView.setTag("sayHelloView");
        sayHelloView.setOnClickListener(clickListener);

        accountRechargeView = rootView.findViewById(R.id.accountRechargeView);
        rechargeTv = (TextView) accountRechargeView.findViewById(R.id.tv);
        iv = (ImageView) accountRechargeView.findViewById(R.id.iv);
        iv.setBackgroundResource(R.drawable.home_left_charge);
        rechargeTv.setText(R.string.recharge_gold);
        rechargeTipTv = (TextView) accountRechargeView.findViewById(R.id.tv_service_tip);
        // The tip stays hidden until setRechargeGold receives non-empty tips.
        rechargeTipTv.setVisibility(View.GONE);

        accountRechargeView.setTag("accountRechargeView");
        accountRechargeView.setOnClickListener(clickListener);

        // Kept only as a local; setFocusedItem still handles it through its generic branches,
        // toggling its arrow and using the default and focus drawables.
        View upgradeVipView = rootView.findViewById(R.id.upgradeVip);
        iv = (ImageView) upgradeVipView.findViewById(R.id.iv);
        iv.setBackgroundResource(R.drawable.home_left_vip);
        upgradeVipTv = (TextView) upgradeVipView.findViewById(R.id.tv);
        upgradeVipTv.setText(R.string.upgrade_vip);
        upgradeVipTipTv = (TextView) upgradeVipView.findViewById(R.id.tv_service_tip);
        // Hidden until setVipInfo receives non-empty tips.
        upgradeVipTipTv.setVisibility(View.GONE);

        upgradeVipView.setTag("upgradeVipView");
        upgradeVipView.setOnClickListener(clickListener);

        settingView = rootView.findViewById(R.id.settingView);
        iv = (ImageView) settingView.findViewById(R.id.iv);
        iv.setBackgroundResource(R.drawable.home_left_setting);
        tv = (TextView) settingView.findViewById(R.id.tv);
        tv.setText(R.string.setting);

        settingView.setTag("settingView");
        settingView.setOnClickListener(clickListener);

        opinionFeedbackView = rootView.findViewById(R.id.opinionFeedbackView);
        iv = (ImageView) opinionFeedbackView.findViewById(R.id.iv);
        iv.setBackgroundResource(R.drawable.home_left_feedback);
        tv = (TextView) opinionFeedbackView.findViewById(R.id.tv);
        tv.setText(R.string.opinion_feedback);

        opinionFeedbackView.setTag("opinionFeedbackView");
        opinionFeedbackView.setOnClickListener(clickListener);

        // No icon or label is set here, and setFocusedItem never changes this entry's arrow or
        // background.
        aboutView = rootView.findViewById(R.id.aboutView);
        aboutView.setTag("aboutView");
        aboutView.setOnClickListener(clickListener);

        promoteAppView = rootView.findViewById(R.id.promoteAppView);
        iv = (ImageView) promoteAppView.findViewById(R.id.iv);
        iv.setBackgroundResource(R.drawable.home_left_box);
        tv = (TextView) promoteAppView.findViewById(R.id.tv);
        tv.setText(R.string.promote_app);

        promoteAppView.setTag("promoteAppView");
        promoteAppView.setOnClickListener(clickListener);

        // The match is exact and case-sensitive, so only that one channel value hides the entry.
        if(channel.equals("huawei"))
            promoteAppView.setVisibility(View.GONE);

        versionTv = (TextView) rootView.findViewById(R.id.versionTv);
        versionTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same touch test as setFocusedItem, so a drag that ends on the version
                // label does nothing.
                if (!TouchUtil.isClick(home.downX, home.downY, home.lastRawX, home.lastRawY)) {
                    return;
                }
                // The tips icon's visibility acts as the newer-version flag; while it is not
                // visible, only a toast is shown and no version check runs.
                if (versionTipsIcon.getVisibility() != View.VISIBLE) {
                    Global.showToast("已是最新版本");
                    return;
                }
                home.checkVersion(Global.getAppVersion());
            }
        });
        versionTv.setText(Global.getAppVersion());
        versionTipsIcon = (ImageView) rootView.findViewById(R.id.versionTipsIv);

        // Initial focus is set directly rather than through setFocusedItem, so startup skips the
        // touch test, leaves selectedTag null and does not call showFunctionList.
        focusedView = memberRecommendView;
        memberRecommendView.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
        memberRecommendView.setBackgroundResource(R.drawable.home_function2_focus);
        addView(rootView);
    }

    /**
     * Shows the greeting entry only when the user-scoped last-get-info day equals today and the
     * last-send day does not, both compared case-insensitively against DateUtil.getTodayDate().
     */
    public void updateSayHelloVisibility() {
        String todayDate = DateUtil.getTodayDate();
        String lastGetInfoDay = PreferenceData.getRawString(PreferenceKeys.getUserScopedKey("HOME_DAILY_POPUP_LAST_GET_INFO_DAY"));
        String lastSendDay = PreferenceData.getRawString(PreferenceKeys.getUserScopedKey("HOME_DAILY_POPUP_LAST_SEND_DAY"));
        // For example, info fetched today and nothing sent today gives VISIBLE; once the send day
        // also equals today, or the info day is an earlier day, the entry is GONE.
        boolean showSayHello = todayDate.equalsIgnoreCase(lastGetInfoDay) && !todayDate.equalsIgnoreCase(lastSendDay);
        if (showSayHello) {
            sayHelloView.setVisibility(View.VISIBLE);
        } else {
            sayHelloView.setVisibility(View.GONE);
        }
    }

    public void setFocusedItem(View item, boolean showItem) {
        // A click is ignored unless TouchUtil.isClick accepts the down and last raw coordinates
        // recorded on home. Nothing changes in that case, not even selectedTag.
        if (!TouchUtil.isClick(home.downX, home.downY, home.lastRawX, home.lastRawY)) {
            return;
        }
        // The greeting entry behaves as a button: it opens the cached daily popup and leaves
        // focus, drawables and selectedTag unchanged.
        if (item == sayHelloView) {
            home.showDailyPopupFromCache();
            return;
        }
        if (focusedView != item) {
            // Visitor, favor and about are skipped for the arrow; for every other entry the
            // findViewById result is used without a null check, so those layouts need an
            // R.id.arrow child.
            if (focusedView == visitorView || focusedView == favorView || focusedView == aboutView) {

            } else {
                focusedView.findViewById(R.id.arrow).setVisibility(View.INVISIBLE);
            }
            // Restores the unfocused drawable by group: function2 for the member recommend entry,
            // inter for visitor and favor, nothing for about, and the plain default for the rest.
            if (focusedView == memberRecommendView) {
                focusedView.setBackgroundResource(R.drawable.home_function2_default);
            } else if (focusedView == visitorView || focusedView == favorView){
                focusedView.setBackgroundResource(R.drawable.home_function_inter_default);
            } else if (focusedView == aboutView) {
            }  else {
                focusedView.setBackgroundResource(R.drawable.home_function_default);
            }

            // Applies the same grouping to the newly focused entry, using the focus variants.
            if (item == visitorView || item == favorView || item == aboutView){

            } else {
                item.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
            }
            if (item == memberRecommendView) {
                item.setBackgroundResource(R.drawable.home_function2_focus);
            } else if (item == visitorView || item == favorView){
                item.setBackgroundResource(R.drawable.home_function_inter_focus);
            } else if (item == aboutView){
            }  else {
                item.setBackgroundResource(R.drawable.home_function_focus);
            }

            // Opening visitors while the badge is showing hides it and sets home.visitorMode to
            // true; with no badge showing, the flag is false. Both badge states other than VISIBLE
            // (INVISIBLE from here, GONE from setVisitorCount) count as no badge.
            if (item == visitorView) {
                if (visitorNewBadge.getVisibility() == View.VISIBLE) {
                    visitorNewBadge.setVisibility(View.INVISIBLE);
                    home.visitorMode = true;
                } else {
                    home.visitorMode = false;
                }
                home.updateFunctionTips();
            }
            // Same badge-to-flag rule for favors, written to home.favorOpen.
            if (item == favorView) {
                if (favorNewBadge.getVisibility() == View.VISIBLE) {
                    favorNewBadge.setVisibility(View.INVISIBLE);
                    home.favorOpen = true;
                } else {
                    home.favorOpen = false;
                }
                home.updateFunctionTips();
            }

            // Updated only after both drawable swaps, so the next switch un-highlights this entry.
            focusedView = item;
        } else {
            // Re-clicking the focused entry changes no drawables, but the badge logic runs again,
            // so a badge that appeared since the last click is still cleared and the flags
            // refreshed.
            if (item == visitorView) {
                if (visitorNewBadge.getVisibility() == View.VISIBLE) {
                    visitorNewBadge.setVisibility(View.INVISIBLE);
                    home.visitorMode = true;
                } else {
                    home.visitorMode = false;
                }
                home.updateFunctionTips();
            }
            if (item == favorView) {
                if (favorNewBadge.getVisibility() == View.VISIBLE) {
                    favorNewBadge.setVisibility(View.INVISIBLE);
                    home.favorOpen = true;
                } else {
                    home.favorOpen = false;
                }
                home.updateFunctionTips();
            }
        }
        // The cast holds because every tag assigned in initView is a String.
        selectedTag = (String) item.getTag();
        // Lets a caller move the highlight without opening the function list by passing false.
        if (showItem) {
            this.home.showFunctionList();
        }
    }

    /**
     * Shows the visitor total and sizes the new-visitor badge by the character length of newCount.
     */
    public void setVisitorCount(String visitorCountContent, String newCount) {
        visitorCountTv.setText(visitorCountContent);

        // An empty or "0" count removes the badge from layout with GONE and resets its text to " 0
        // ".
        if (StringUtil.isEmptyString(newCount) || "0".equalsIgnoreCase(newCount)) {
            visitorNewBadge.setVisibility(View.GONE);
            visitorNewBadge.setText(" "+ 0+ " ");
        } else {
            // "7" becomes " 7 ", "12" becomes "  12  ", and any string of three or more
            // characters, such as "150", is shown as "  99+  ".
            if (newCount.length() == 1) {
                visitorNewBadge.setText(" " + newCount + " ");
            } else if (newCount.length() == 2) {
                visitorNewBadge.setText("  " + newCount + "  ");
            } else {
                visitorNewBadge.setText("  99+  ");
            }
            visitorNewBadge.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Non-VIP users see the upgrade label; VIP users see a renew label with a smaller second line
     * holding the expiry date.
     */
    public void setVipInfo(boolean isVip, String expireDate, String tips) {

        if (!isVip) {
            upgradeVipTv.setText(R.string.upgrade_vip);
        } else {
            SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);

            if (!StringUtil.isEmptyString(expireDate)) {
                try {
                    // A date written in the Chinese year-month-day pattern is reformatted as
                    // yyyy.MM.dd; if parsing fails, the exception is only printed and the original
                    // string is shown unchanged.
                    Date date = format.parse(expireDate);
                    format = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
                    expireDate = format.format(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            // The expiry line is drawn at half the label's current text size, e.g. 40 px text
            // gives a 20 px span, cut to int.
            SpannableUtil.SpannableBuilder builder = new SpannableUtil.SpannableBuilder()
                    .append(Global.getResources().getString(R.string.renew_vip))
                    .appendWithDefaultSpan(
                            "\n"+"有效期至" + expireDate,
                            new Object[]{new AbsoluteSizeSpan((int) (0.5 * upgradeVipTv.getTextSize()))}
                    );
            upgradeVipTv.setText(builder.getBuilder());
        }

        // Empty or null tips hide the tip view; anything else replaces its text and shows it.
        if (TextUtils.isEmpty(tips)) {
            upgradeVipTipTv.setVisibility(View.GONE);
        } else {
            upgradeVipTipTv.setText(tips);
            upgradeVipTipTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same rules as setVisitorCount, applied to the favor label and badge.
     */
    public void setFavorCount(String favorCountContent, String newCount) {
        favorCountTv.setText(favorCountContent);
        if (StringUtil.isEmptyString(newCount) || "0".equalsIgnoreCase(newCount)) {
            favorNewBadge.setVisibility(View.GONE);
            favorNewBadge.setText(" "+ 0+ " ");
        } else {
            if (newCount.length() == 1) {
                favorNewBadge.setText(" " + newCount + " ");
            } else if (newCount.length() == 2) {
                favorNewBadge.setText("  " + newCount + "  ");
            } else {
                favorNewBadge.setText("  99+  ");

            }
            favorNewBadge.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The gold value is inserted into the recharge_gold_format resource string, and the tips
     * follow the same hide-on-empty rule as in setVipInfo.
     */
    public void setRechargeGold(String gold, String tips) {
        String content = Global.getResources().getString(R.string.recharge_gold_format, gold);
        rechargeTv.setText(content);
        if (TextUtils.isEmpty(tips)) {
            rechargeTipTv.setVisibility(View.GONE);
        } else {
            rechargeTipTv.setText(tips);
            rechargeTipTv.setVisibility(View.VISIBLE);
        }
    }
}

/*
 * Manages which panel fills the home activity's middle container. Panels are created on first
 * request, kept in public fields and reused. openPanel maps a case-insensitive tag to a panel,
 * runs that panel's per-open refresh, swaps it in through showView and sets home.allowOverscroll
 * for it. attachHome must be called before anything else, because every path reads home.
 * dispatchIntToPanels forwards read counts only to list panels that already exist.
 */
package com.netease.citydate.ui.view.home.panel;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.netease.citydate.prefs.PreferenceData;
import com.netease.citydate.ui.activity.Home;
import com.netease.citydate.ui.view.home.HomeBaseView;
import com.netease.citydate.ui.view.home.favor.AboutPanel;
import com.netease.citydate.ui.view.home.favor.ChargePanel;
import com.netease.citydate.ui.view.home.favor.FavorView;
import com.netease.citydate.ui.view.home.favor.FeedbackView;
import com.netease.citydate.ui.view.home.favor.HelpView;
import com.netease.citydate.ui.view.home.favor.HomeSettingView;
import com.netease.citydate.ui.view.home.favor.HomeVisitorView;
import com.netease.citydate.ui.view.home.favor.OpenVipView;
import com.netease.citydate.ui.view.home.favor.PromoteAppView;
import com.netease.citydate.ui.view.home.favor.RecommendTabView;
import com.netease.citydate.ui.view.home.favor.RecommendView2;
import com.netease.citydate.ui.view.home.favor.UserCenterView;

public class HomePanelSwitcher
{
    private Home home;

    /**
     * The panel now shown in home.middleInner; showView compares against it so that reopening the
     * same panel does not re-add it.
     */
    public View currentView;

    public HomeVisitorView visitorPanel;

    public FavorView      favorPanel;

    public RecommendTabView memberRecommendPanel;

    public RecommendView2  recommendOldPanel;

    public UserCenterView        personalCenterPanel;

    public ChargePanel  chargePanel;

    public OpenVipView   vipUpgradePanel;

    public HomeSettingView    settingPanel;

    public FeedbackView   feedbackPanel;

    public HelpView helpPanel;

    public AboutPanel aboutPanel;
    
    public PromoteAppView promotePanel;

    /**
     * Leaves home null; attachHome supplies it and opens the first panel.
     */
    public HomePanelSwitcher()
    {
        
    }
    
    /**
     * Does nothing when the requested panel is already current. Otherwise it clears the container
     * and adds the panel filling both directions, so only one panel is ever attached.
     */
    private void showView(View view)
    {
        if (currentView != view)
        {
            home.middleInner.removeAllViews();
            home.middleInner.addView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            currentView = view;
        }
    }

    /**
     * Stores the activity and shows the member recommendation panel as the starting screen.
     */
    public void attachHome(Home home)
    {
        this.home = home;
        showPanel("memberRecommendView");
    }

    /**
     * Same as openPanel with no arguments; ChargePanel treats the null bundle as normal mode.
     */
    public void showPanel(String panelTag)
    {
        openPanel(panelTag, null);
    }

    /**
     * Panels not created yet are skipped; they read fresh state when they are first built.
     */
    public void dispatchIntToPanels(String type, int num)
    {
        if(memberRecommendPanel != null)
        {
            memberRecommendPanel.setReadNum(type, num);
        }

        if(visitorPanel != null)
        {
            visitorPanel.setReadNum(type, num);
        }

        if(favorPanel != null)
        {
            favorPanel.setReadNum(type, num);
        }
    }

    /**
     * Unknown tags return without changing anything. Each first creation calls updateFunctionTips,
     * and the list panels also refresh the unread badge from the stored count.
     */
    public void openPanel(String panel, Bundle data)
    {
        HomeBaseView view;
        // List-style panels allow overscroll; panels that set this to false disable it while they
        // are shown.
        boolean overScroll = true;
        if ("memberRecommendView".equalsIgnoreCase(panel))
        {
            if(memberRecommendPanel == null)
            {
                memberRecommendPanel = new RecommendTabView(home);
                home.updateFunctionTips();
                home.updateUnreadBadge(PreferenceData.getRawString("LEAVEMESSAGE_UNREAD_COUNT"));
            }
            view = memberRecommendPanel;
        }
        else if ("visitorView".equalsIgnoreCase(panel))
        {
            if(visitorPanel == null)
            {
                visitorPanel = new HomeVisitorView(home);
                home.updateFunctionTips();
                home.updateUnreadBadge(PreferenceData.getRawString("LEAVEMESSAGE_UNREAD_COUNT"));
            }
            view = visitorPanel;
        }
        else if ("favorView".equalsIgnoreCase(panel))
        {
            // Favor always goes through openVisitorOrFavor with switchTab true, so an existing
            // favor panel is reset to its like-me tab on every open.
            openVisitorOrFavor(panel, true);
            return;
        }
        else if ("recommendOldView".equalsIgnoreCase(panel))
        {
            if(recommendOldPanel == null)
            {
                recommendOldPanel = new RecommendView2(home);
                home.updateFunctionTips();
                home.updateUnreadBadge(PreferenceData.getRawString("LEAVEMESSAGE_UNREAD_COUNT"));
            }
            view = recommendOldPanel;
        }
        else if("personalCenterView".equalsIgnoreCase(panel))
        {
            if(personalCenterPanel == null)
            {
                personalCenterPanel = new UserCenterView(home);
                home.updateFunctionTips();
            }
            // User info is reloaded only when missing; a panel that already holds it is shown
            // unchanged.
            if(personalCenterPanel.userInfo == null)
            {
            	personalCenterPanel.reloadUserInfo();
            }
            view = personalCenterPanel;
            overScroll = false;
        }
        else if("accountRechargeView".equalsIgnoreCase(panel))
        {
            if(chargePanel == null)
            {
                chargePanel = new ChargePanel(home);
                home.updateFunctionTips();
            }
            
            // The charge and VIP branches show the panel and set overscroll themselves, then
            // return before the shared code at the end.
            showView(chargePanel);
            home.allowOverscroll = false;
            
            // Arguments are applied on every open, not only on creation, so each visit resets the
            // charge mode and re-requests payment data.
            chargePanel.loadArguments(data);
            
            return;
        }
        else if("upgradeVipView".equalsIgnoreCase(panel))
        {
            if(vipUpgradePanel == null)
            {
                vipUpgradePanel = new OpenVipView(home);
                home.updateFunctionTips();
            }
            
            showView(vipUpgradePanel);
            home.allowOverscroll = false;
            
            // Button text is refreshed on each open so it reflects the user's current state.
            vipUpgradePanel.refreshButtonText();
            return;
        }
        else if("settingView".equalsIgnoreCase(panel))
        {
            if(settingPanel == null)
            {
                settingPanel = new HomeSettingView(home);
                home.updateFunctionTips();
            }
            
            view = settingPanel;
            overScroll = false;
        }
        else if("opinionFeedbackView".equalsIgnoreCase(panel))
        {
            // A newly built panel starts empty; an existing one has its input cleared so earlier
            // text does not carry over.
            if(feedbackPanel == null)
            {
                feedbackPanel = new FeedbackView(home);
                home.updateFunctionTips();
            }
            else
            {
                // 清空信息
                feedbackPanel.clearInput();
            }

            view = feedbackPanel;
            overScroll = false;
        }
        else if("helpView".equalsIgnoreCase(panel))
        {
            if(helpPanel == null)
            {
                helpPanel = new HelpView(home);
                home.updateFunctionTips();
            }
            
            view = helpPanel;
            overScroll = false;
        }
        else if("aboutView".equalsIgnoreCase(panel))
        {
            if(aboutPanel == null)
            {
                aboutPanel = new AboutPanel(home);
                home.updateFunctionTips();
            }
            
            view = aboutPanel;
            overScroll = false;
        }
        else if("promoteAppView".equalsIgnoreCase(panel))
        {
            if(promotePanel == null)
            {
                promotePanel= new PromoteAppView(home);
                home.updateFunctionTips();
            }
            
            view = promotePanel;
            overScroll = false;
        }
        else
        {
            return;
        }
        showView(view);
        // Applied after the swap, using the value chosen in the matching branch.
        home.allowOverscroll = overScroll;
    }
    
    /**
     * Opens the visitor or favor panel, creating it if needed. With switchTab true an existing
     * panel is moved to its visit-me or like-me tab; with false it is shown as it was. Any other
     * tag returns without action.
     */
    public void openVisitorOrFavor(String panel, boolean switchTab)
    {
        HomeBaseView view;
        if("visitorView".equalsIgnoreCase(panel))
        {
            if(switchTab)
            {
                if(visitorPanel != null)
                {
                    visitorPanel.switchToVisitMe();
                }
                else
                {
                    visitorPanel = new HomeVisitorView(home);
                    home.updateFunctionTips();
                    home.updateUnreadBadge(PreferenceData.getRawString("LEAVEMESSAGE_UNREAD_COUNT"));
                }
            }
            else
            {
                if(visitorPanel == null)
                {
                    visitorPanel = new HomeVisitorView(home);
                    home.updateFunctionTips();
                    home.updateUnreadBadge(PreferenceData.getRawString("LEAVEMESSAGE_UNREAD_COUNT"));
                }
            }
            
            view = visitorPanel;
        }
        else if("favorView".equalsIgnoreCase(panel))
        {
            if(switchTab)
            {
                if(favorPanel != null)
                {
                    favorPanel.resetToLikeMe();
                }
                else
                {
                    favorPanel = new FavorView(home);
                    home.updateFunctionTips();
                    home.updateUnreadBadge(PreferenceData.getRawString("LEAVEMESSAGE_UNREAD_COUNT"));
                }
            }
            else
            {
                if(favorPanel == null)
                {
                    favorPanel = new FavorView(home);
                    home.updateFunctionTips();
                    home.updateUnreadBadge(PreferenceData.getRawString("LEAVEMESSAGE_UNREAD_COUNT"));
                }
            }
            
            view = favorPanel;
        }
        else
        {
            return;
        }
        showView(view);
        // Both panels allow overscroll, so the flag is set to true here rather than carried in a
        // variable.
        home.allowOverscroll = true;
        return;
    }
}

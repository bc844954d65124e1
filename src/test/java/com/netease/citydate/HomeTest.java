/*
 * Drives Home after the HomeTestBase login, checking menu navigation, the counts and balance taken
 * from the backend, the privacy-policy and greeting popups, the upgrade dialog and leaving with
 * back. Each test shapes the backend first, then starts Home and uses waitUntil because Home fills
 * its views from asynchronous answers. Dialogs are found by the text they show, and a dialog that
 * has closed no longer counts as found.
 */
package com.netease.citydate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.citydate.prefs.PreferenceData;
import com.netease.citydate.ui.activity.Home;
import com.netease.citydate.ui.view.dialog.ConfirmDialog;
import com.netease.citydate.ui.view.home.favor.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.server.Store;

public class HomeTest extends HomeTestBase {

    /**
     * The menu counts as open when the middle layout's left margin is above zero.
     */
    private static int margin(Home home) {
        return ((RelativeLayout.LayoutParams) home.middleLayout.getLayoutParams()).leftMargin;
    }

    /**
     * The exit prompt is the ConfirmDialog still showing, or null when there is none.
     */
    private static Dialog exitDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ConfirmDialog && d.isShowing()) return d;
        }
        return null;
    }

    @Test
    public void menuOpensAndEachItemShowsItsPanel() {
        Home home = login();
        assertTrue(home.homeViews.currentView instanceof RecommendTabView);
        assertTrue(texts(home.middleInner).containsAll(List.of("最近", "最新", "最热")));
        home.findViewById(R.id.functionBtn).performClick();
        waitUntil("menu open", () -> margin(home) > 0);
        // Each pair is a menu tag and the panel class it must put in the middle.
        Object[][] items = {{"visitorView", HomeVisitorView.class}, {"favorView", FavorView.class},
                {"recommendOldView", RecommendView2.class}, {"personalCenterView", UserCenterView.class},
                {"accountRechargeView", ChargePanel.class}, {"upgradeVipView", OpenVipView.class},
                {"settingView", HomeSettingView.class}, {"opinionFeedbackView", FeedbackView.class},
                {"promoteAppView", PromoteAppView.class}, {"aboutView", AboutPanel.class},
                {"memberRecommendView", RecommendTabView.class}};
        for (Object[] item : items) {
            // menu returns once the menu's selected tag is cleared.
            menu(home, (String) item[0]);
            assertEquals(item[1], home.homeViews.currentView.getClass());
        }
        // a notice opens its panel through the target extra; the upload and edit screens return to the profile centre
        controller.newIntent(new Intent(app, Home.class).putExtra("target", "upgradeVipView"));
        // A "target" extra on a new intent switches Home to that panel.
        assertSame(home.homeViews.vipUpgradePanel, home.homeViews.currentView);
        home.openPersonalCenter();
        assertSame(home.homeViews.personalCenterPanel, home.homeViews.currentView);
    }

    @Test
    public void badgesAndBalanceShowWhatTheBackendCounted() {
        amy();
        // Both are placed in Beijing, the area Home asks for.
        long bob = member("Bob", "0"), carl = member("Carl", "0");
        backend.relate(false, bob, amy);
        backend.relate(false, carl, amy);
        // Two visitor links and one favor link give counts of 2 and 1.
        backend.relate(true, carl, amy);
        backend.setCoins(amy, 120);
        // GregorianCalendar months start at 0, so month 2 is March and the menu shows 2031.03.04.
        backend.store.user(amy).vipExpire = new java.util.GregorianCalendar(2031, 2, 4).getTimeInMillis();
        Home home = start();
        waitUntil("account summary", () -> texts(home.functionList).contains("金币充值（余额120）"));
        assertEquals("2", ((TextView) home.findViewById(R.id.visitorCountTv)).getText().toString());
        // The badge pads the count with a space on each side.
        assertEquals(" 2 ", home.functionList.visitorNewBadge.getText().toString());
        assertEquals("1", ((TextView) home.findViewById(R.id.favorCountTv)).getText().toString());
        assertEquals(" 1 ", home.functionList.favorNewBadge.getText().toString());
        assertTrue(texts(home.functionList).contains("续费会员\n有效期至2031.03.04"));
        // new visitors light the tip on the panel's menu button
        assertEquals(View.VISIBLE, home.homeViews.memberRecommendPanel.findViewById(R.id.functionTipsIv).getVisibility());
    }

    @Test
    public void privacyPolicyIsAskedOncePerVersion() {
        // A policy version is set so that Home asks for it after login.
        backend.store.policyVersion = "2";
        Home home = login();
        String policy = backend.store.policyText;
        waitUntil("policy", () -> dialog(policy) != null);
        assertTrue(texts(dialog(policy).getWindow().getDecorView()).contains("隐私政策更新"));
        dialog(policy).findViewById(R.id.button_right).performClick();
        backend.setCoins(amy, 50);
        // Waiting for the new balance shows the refresh has finished before checking that the
        // policy dialog stays away.
        controller.newIntent(new Intent(app, Home.class).putExtra("refreshData", true));
        waitUntil("refreshed", () -> texts(home.functionList).contains("金币充值（余额50）"));
        assertNull(dialog(policy));
    }

    @Test
    public void dailyPopupGreetsTheUsersLeftTicked() {
        amy();
        long bob = backend.createUser("bob@example.com", "pw", "Bob", "0", 1990);
        long carl = backend.createUser("carl@example.com", "pw", "Carl", "0", 1980);
        Home home = start();
        waitUntil("daily popup", () -> dialog("一键打招呼") != null);
        Dialog popup = dialog("一键打招呼");
        // Each row reads the user's age followed by "岁 保密".
        String bobRow = backend.store.user(bob).age() + "岁 保密", carlRow = backend.store.user(carl).age() + "岁 保密";
        assertTrue(texts(popup.getWindow().getDecorView()).containsAll(List.of(bobRow, carlRow)));
        GridView grid = popup.findViewById(R.id.gridview);
        // untick the first; the last ticked one stays ticked
        grid.getChildAt(0).findViewById(R.id.mRelativelayout).performClick();
        grid.getChildAt(1).findViewById(R.id.mRelativelayout).performClick();
        // The grid's order is not assumed, so the kept user is read from the row and matched at
        // the end.
        String kept = texts(grid.getChildAt(1)).get(0);
        popup.findViewById(R.id.confirm).performClick();
        waitUntil("hello sent", () -> "已向1位用户打招呼".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, backend.store.msgs.size());
        Store.Msg m = backend.store.msgs.get(0);
        assertEquals(amy, m.from);
        assertEquals(kept.equals(bobRow) ? bob : carl, m.to);
    }

    @Test
    public void newMembersPopupSendsTheGreetingShown() {
        long bob = backend.createUser("bob@example.com", "pw", "Bob", "0", 1990);
        // Amy is made here without amy(), so she is not greeted and the new-members popup appears;
        // only the location flag is set by hand.
        backend.createUser("amy@example.com", "secret1", "Amy", "1", 1995);
        PreferenceData.putBoolean("GET_LOCATION_PERMISSION", true);
        start();
        waitUntil("register popup", () -> dialog("打招呼") != null);
        Dialog popup = dialog("打招呼");
        String greeting = ((TextView) popup.findViewById(R.id.content)).getText().toString();
        // The popup's greeting must be one of the backend's greetings, and the same text must be
        // sent.
        assertTrue(backend.store.greetings.contains(greeting));
        popup.findViewById(R.id.confirm).performClick();
        waitUntil("greeted", () -> backend.store.msgs.size() == 1);
        assertEquals(bob, backend.store.msgs.get(0).to);
        assertEquals(greeting, backend.store.msgs.get(0).content);
    }

    @Test
    public void newerVersionBringsTheUpgradeDialog() {
        // A latest version newer than the app makes Home offer the upgrade after login.
        backend.store.latestVersion = "9.0";
        backend.store.versionText = "更快更稳";
        backend.store.downloadUrl = "http://app.dating.example/citydate.apk";
        Home home = login();
        waitUntil("upgrade dialog", () -> dialog("更快更稳") != null);
        // The menu marks that an upgrade is waiting.
        assertEquals(View.VISIBLE, home.functionList.versionTipsIcon.getVisibility());
        // put off, then asked for again from settings' update row and from the version in the menu
        dialog("更快更稳").findViewById(R.id.button_left).performClick();
        home.findViewById(R.id.settingView).performClick();
        waitUntil("the settings", () -> home.findViewById(R.id.updateVersionRL) != null);
        home.findViewById(R.id.updateVersionRL).performClick();
        waitUntil("upgrade dialog from settings", () -> dialog("更快更稳") != null);
        dialog("更快更稳").findViewById(R.id.button_left).performClick();
        home.findViewById(R.id.versionTv).performClick();
        waitUntil("upgrade dialog again", () -> dialog("更快更稳") != null);
        dialog("更快更稳").findViewById(R.id.button_right).performClick();
        // Accepting starts a VIEW intent on the download URL.
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://app.dating.example/citydate.apk", view.getDataString());
    }

    @Test
    public void backOpensTheMenuThenAsksToExit() {
        Home home = login();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // The first back opens the menu without the exit prompt; the second shows it, and
        // confirming starts the launcher's home screen.
        home.dispatchKeyEvent(back);
        waitUntil("menu open", () -> margin(home) > 0);
        assertNull(exitDialog());
        home.dispatchKeyEvent(back);
        exitDialog().findViewById(R.id.button_right).performClick();
        Intent launcher = nextStarted();
        assertEquals(Intent.ACTION_MAIN, launcher.getAction());
        assertTrue(launcher.hasCategory(Intent.CATEGORY_HOME));
    }
}

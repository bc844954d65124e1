/*
 * Drives the recharge and VIP purchase screens under Robolectric against the test backend, then
 * checks the orders that backend recorded. The helpers chain: panelWith logs in and opens the
 * recharge panel, charge picks a channel in the picker dialog and presses charge, opened polls the
 * caller's started-for-result intents for the next screen, and payOnWeb builds the web cashier,
 * fires its page-start callback and hands its result back to the caller. Each channel test ends in
 * assertUnpaid, which reads the last entry of backend.store.orders, so the checks rely on orders
 * being appended in the order they are made.
 */
package com.netease.citydate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import com.netease.citydate.ui.activity.Home;
import com.google.gson.Gson;
import com.netease.citydate.login.bean.PaymentChannel;
import com.netease.citydate.ui.activity.charge.AccountRecharge;
import com.netease.citydate.ui.activity.charge.Alipay;
import com.netease.citydate.ui.activity.charge.ChargeWebPage;
import com.netease.citydate.ui.activity.charge.Mobile;
import com.netease.citydate.ui.activity.chargenew.BankSelect;
import com.netease.citydate.ui.activity.chargenew.ConfirmOpenVip;
import com.netease.citydate.ui.activity.chargenew.RechargeWithChat;
import com.netease.citydate.ui.view.home.favor.ChargePanel;
import com.netease.citydate.ui.view.home.favor.OpenVipView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import stubs.server.Store;

public class ChargeTest extends PanelTestBase {

    /** Opens the recharge panel and picks a channel in its payment picker, checking it lists the channels the panel handles. */
    private ChargePanel panelWith(String channel) {
        loginHome();
        ChargePanel panel = menu(R.id.accountRechargeView, ChargePanel.class);
        // The prices come from the backend, so the panel is only ready to charge once these texts
        // appear.
        waitUntil("prices", () -> texts(panel).containsAll(java.util.List.of("￥10", "￥30", "￥50", "300", "(30元300金币)")));
        return charge(panel, channel);
    }

    /** Picks a channel in the panel's payment picker, checking it lists the channels the panel handles, and presses charge. */
    private ChargePanel charge(ChargePanel panel, String channel) {
        panel.findViewById(R.id.layout_pay_method).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((PaymentChannel) list.getAdapter().getItem(i)).getName());
        // The picker must list exactly these four channels in this order; a channel's place in
        // this list is what gets clicked below.
        assertEquals(java.util.List.of("微信支付", "支付宝", "银行卡", "网上支付"), names);
        int i = names.indexOf(channel);
        // The channel's index serves as both the position and the row id of the click.
        list.performItemClick(null, i, i);
        // The label on the panel confirms the pick reached the panel before charge is pressed.
        assertEquals(channel, ((TextView) panel.findViewById(R.id.tv_pay_name)).getText().toString());
        panel.findViewById(R.id.btn_charge).performClick();
        return panel;
    }

    /** Waits for the activity to start, for a result, a screen whose class name starts with this. */
    private static ShadowActivity.IntentForResult opened(Activity from, String name) {
        // A one-element array lets the lambda hand back the match, since a local captured by a
        // lambda must be effectively final.
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        waitUntil(name, () -> {
            // Pulls started-for-result intents one at a time; intents for other screens are
            // consumed and dropped, so a later call will not see them.
            for (ShadowActivity.IntentForResult i; (i = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
                // The assignment stores the match and the comparison is then true, which ends the
                // wait.
                if (i.intent.getComponent().getClassName().startsWith(name)) return (found[0] = i) != null;
            }
            return false;
        });
        return found[0];
    }

    /** The web cashier the activity opened loads its page (the stand-in's fail page) and reports back. */
    private void payOnWeb(Activity from) {
        ShadowActivity.IntentForResult opened = opened(from, ChargeWebPage.class.getName());
        ChargeWebPage page = Robolectric.buildActivity(ChargeWebPage.class, opened.intent).setup().get();
        WebView web = page.findViewById(R.id.webView);
        // The page-start callback is called by hand with the last URL the WebView was told to
        // load; the cashier reacts to that URL by finishing.
        shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
        assertTrue(page.isFinishing());
        // Activities built apart from each other are not linked, so the cashier's result code and
        // intent are handed to the caller by hand.
        shadowOf(from).receiveResult(opened.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    /**
     * Checks the newest order has this channel type and is unpaid, the user still has no coins,
     * and no success toast was shown.
     */
    private void assertUnpaid(int type) {
        Store.Order order = backend.store.orders.get(backend.store.orders.size() - 1);
        assertEquals(type, order.type);
        assertEquals("unpaid", order.status);
        assertEquals(0, backend.coins(uid));
        assertTrue(!ShadowToast.showedToast("支付成功"));
    }

    @Test
    public void webCashierEndsUnpaid() {
        panelWith("网上支付");
        payOnWeb(home);
        assertUnpaid(5);
        // No price was tapped, and the only order carries an amount of 10, matching the ￥10 price
        // the panel lists.
        assertEquals(10, backend.store.orders.get(0).amount);
    }

    @Test
    public void bankEndsUnpaidWithTheBankChosen() {
        panelWith("银行卡");
        ShadowActivity.IntentForResult opened = opened(home, BankSelect.class.getName());
        BankSelect bank = Robolectric.buildActivity(BankSelect.class, opened.intent).setup().get();
        // Banks are found by their tag; this bank code is what the order stores.
        View ccb = bank.getWindow().getDecorView().findViewWithTag("CCB");
        ccb.performClick();
        bank.findViewById(R.id.btn_pay_confirm).performClick();
        // The bank screen opens the cashier itself, so it is the caller here; once it finishes,
        // its own result goes up to home.
        payOnWeb(bank);
        assertTrue(bank.isFinishing());
        shadowOf(home).receiveResult(opened.intent, shadowOf(bank).getResultCode(), shadowOf(bank).getResultIntent());
        // The unpaid toast only appears after home receives the bank screen's result.
        waitToast("支付未完成，订单未支付");
        assertUnpaid(4);
        assertEquals("CCB", backend.store.orders.get(0).bankCode);
    }

    @Test
    public void backingOutOfTheBankListKeepsTheChatRechargeUsable() {
        loginHome();
        Bundle extra = new Bundle(); // as a chat opens it when the coins are short
        extra.putBoolean("openChat", true);
        extra.putString("username", "Bob");
        // The chat options travel nested in a Bundle under the "extra" key.
        RechargeWithChat recharge = launch(RechargeWithChat.class, new Intent(app, RechargeWithChat.class).putExtra("extra", extra));
        ChargePanel panel = (ChargePanel) ((ViewGroup) recharge.findViewById(R.id.container)).getChildAt(0);
        // The shortfall line shows the panel has loaded for the chat's recharge.
        waitUntil("prices", () -> texts(panel).stream().anyMatch(t -> t.endsWith("仍需充值：40金币")));
        charge(panel, "银行卡");
        ShadowActivity.IntentForResult opened = opened(recharge, BankSelect.class.getName());
        BankSelect bank = Robolectric.buildActivity(BankSelect.class, opened.intent).setup().get();
        // Back on the bank list finishes it with no bank chosen, and that result is returned to
        // the recharge screen.
        bank.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(bank.isFinishing());
        shadowOf(recharge).receiveResult(opened.intent, shadowOf(bank).getResultCode(), shadowOf(bank).getResultIntent());
        // After the cancelled bank pick the recharge screen must stay open, and charging again
        // must open a new bank list, which opened waits for.
        assertTrue(!recharge.isFinishing());
        panel.findViewById(R.id.btn_charge).performClick();
        opened(recharge, BankSelect.class.getName());
    }

    @Test
    public void alipayAndWeChatEndUnpaid() {
        panelWith("支付宝");
        // The Alipay channel fails here with a toast, leaving one unpaid order of type 2.
        waitToast("支付失败");
        assertUnpaid(2);
        ChargePanel panel = (ChargePanel) home.homeViews.currentView;
        // Reopens the picker and takes row 0, the first channel listed.
        panel.findViewById(R.id.layout_pay_method).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(null, 0, 0);
        panel.findViewById(R.id.btn_charge).performClick();
        Dialog noWeChat = ShadowDialog.getLatestDialog();
        assertTrue(texts(noWeChat.getWindow().getDecorView()).contains("抱歉，您尚未安装微信。"));
        // Only the earlier order exists, so the missing-app dialog comes before any order is made.
        assertEquals(1, backend.store.orders.size());
    }

    /** With this balance, opens the VIP panel and confirms the plan with this title. */
    private ConfirmOpenVip confirmVip(int coins, String plan) {
        // Sets the balance, opens the VIP panel, waits for the plan, taps it and buys, then
        // returns the confirm screen that follows.
        loginHome();
        backend.setCoins(uid, coins);
        OpenVipView vip = menu(R.id.upgradeVip, OpenVipView.class);
        waitUntil("plans", () -> withText(vip, plan) != null);
        assertTrue(withText(vip, "畅读留言") != null && vip.findViewById(R.id.magic_indicator).getVisibility() == View.VISIBLE);
        // Climbs from the text to the RecyclerView's direct child, the item view that takes the
        // click.
        View item = withText(vip, plan);
        while (!(item.getParent() instanceof RecyclerView)) item = (View) item.getParent();
        item.performClick();
        vip.findViewById(R.id.btn_buy).performClick();
        return follow(ConfirmOpenVip.class);
    }

    @Test
    public void vipOpensForTheMonthsChosenFromTheBalance() {
        // 900 coins against the 3-month ￥80 plan.
        ConfirmOpenVip confirm = confirmVip(900, "3个月 ￥80");
        confirm.findViewById(R.id.btn_pay_confirm).performClick();
        waitUntil("VIP", () -> backend.store.user(uid).vip());
        // The expiry is today plus three months, in the same date format the toast uses.
        String expiry = DateTimeFormatter.ofPattern("yyyy-MM-dd").format(LocalDate.now().plusMonths(3));
        waitToast("您已经成功开通包月会员服务, 有效期至" + expiry);
        // 900 − 800 leaves 100, so the plan cost 10 coins per yuan, the same rate as "(30元300金币)".
        assertEquals(100, backend.coins(uid));
        // After opening VIP, Home is started again aimed at the member recommendation panel.
        assertEquals("memberRecommendView", started(Home.class).getStringExtra("target"));
    }

    @Test
    public void shortBalanceAsksToRechargeFirst() {
        ConfirmOpenVip confirm = confirmVip(100, "1个月 ￥30");
        // 100 coins is ￥10 against the ￥30 plan, leaving ￥20 to pay.
        assertTrue(texts(confirm.getWindow().getDecorView()).stream().anyMatch(t -> t.endsWith("仍需充值：￥20")));
        confirm.findViewById(R.id.btn_pay_confirm).performClick(); // the first channel, WeChat, is missing here
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("抱歉，您尚未安装微信。"));
        assertTrue(!backend.store.user(uid).vip());
    }

    @Test
    public void olderRechargeScreensSendTheirChargeAndEndUnpaid() throws Exception {
        loginHome();
        // The screen reads its channels from extras "0" to "4", with "size" giving the count.
        Intent start = new Intent(app, AccountRecharge.class).putExtra("from", "recharge").putExtra("size", 5);
        for (int i = 0; i < 5; i++) {
            // Backend channel entries 1 to 5 are used, each an array of type, payType and name;
            // entry 0 is skipped.
            String[] c = backend.store.channels.get(i + 1);
            // Gson parses leniently here, so unquoted keys and single-quoted values are accepted.
            start.putExtra("" + i, new Gson().fromJson("{type:" + c[0] + ",payType:'" + c[1] + "',name:'" + c[2] + "'}", PaymentChannel.class));
        }
        for (int i = 0; i < 5; i++) {
            String[] c = backend.store.channels.get(i + 1);
            // A fresh screen per channel, so each round starts from the channel grid.
            AccountRecharge recharge = launch(AccountRecharge.class, start);
            ((View) withText(recharge.findViewById(R.id.chargeGridView), c[2]).getParent()).performClick();
            // The prefix matches whichever screen in the charge package the channel opens.
            ShadowActivity.IntentForResult opened = opened(recharge, "com.netease.citydate.ui.activity.charge.");
            Activity screen = launch(Class.forName(opened.intent.getComponent().getClassName())
                    .asSubclass(Activity.class), opened.intent);
            // The mobile channel needs a number before it will pay; it is checked on the order
            // below.
            if (screen instanceof Mobile) ((EditText) screen.findViewById(R.id.mobileNumber)).setText("13812345678");
            screen.findViewById(R.id.payBtn).performClick();
            if (screen instanceof Alipay) {
                waitToast("支付申请失败"); // the old Alipay screen has no web cashier to go to
            } else {
                payOnWeb(screen);
                shadowOf(recharge).receiveResult(opened.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
                waitToast("支付未完成，订单未支付");
            }
            // Each order's type must equal the channel's first field.
            assertUnpaid(Integer.parseInt(c[0]));
        }
        // Each round adds one order, so order 2 is the third channel's and order 1 the second's.
        assertEquals("13812345678", backend.store.orders.get(2).mobile);
        assertEquals("ICBC", backend.store.orders.get(1).bankCode);
    }
}

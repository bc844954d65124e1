/*
 * Tests leaving messages between members, from the conversation list on Home to the chat screen.
 * Each test first calls users(), which fills amy and bob, and seeds messages by calling backend
 * endpoints as a member (Member.call) before Amy logs in through loginAmy(). The tests then read
 * the UI through texts() and find(). They check backend.store.msgs, the local MessageListTable and
 * MessageHistoryTable, and PreferenceData for unread counts, message status, deletions on each
 * side and coins spent.
 */
package com.netease.citydate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.citydate.database.MessageHistoryTable;
import com.netease.citydate.database.MessageListTable;
import com.netease.citydate.prefs.PreferenceData;
import com.netease.citydate.ui.activity.Home;
import com.netease.citydate.ui.activity.Splash;
import com.netease.citydate.ui.activity.leavemessage.LeaveMessage;
import com.netease.citydate.ui.view.home.leavemessage.LeaveMessageListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

import stubs.server.Member;
import stubs.server.Store;

public class MessagesTest extends AppTest {
    /**
     * Backend uids set by users(); each test must call users() before using them.
     */
    long amy, bob;

    /** Amy logs in and reaches Home; her message drawer has loaded. */
    Home loginAmy() {
        saveAccount("amy@example.com", "secret1");
        launch(Splash.class, null);
        Home home = follow(Home.class);
        // The drawer's adapter is set once the conversations have loaded, so waiting on it means
        // rows are available.
        waitUntil("conversations", () -> home.messageList.adapter != null);
        return home;
    }

    void users() {
        amy = backend.createUser("amy@example.com", "secret1", "Amy", "1", 1995);
        bob = backend.createUser("bob@example.com", "secret2", "Bob", "0", 1990);
    }

    /**
     * Builds a fresh row view for position i, with no recycled view and no parent. A click on it
     * still runs the row's listener.
     */
    View row(LeaveMessageListView list, int i) {
        return list.adapter.getView(i, null, null);
    }

    @Test
    public void conversationShowsUnreadThenChatShowsHistoryAndSends() throws Exception {
        users();
        backend.setCoins(amy, 300);
        // Amy pays for the monthly service out of 300 coins, so Bob's messages show in full; the
        // locked-chat test skips this and finds them hidden.
        Member.call(backend, amy, "app/appcharge.do", "paymonth", "1", "servicetype", "1");
        Member.call(backend, bob, "app/appsendmsg.do", "receiver", "" + amy, "content", "你好Amy");
        Member.call(backend, bob, "app/appsendmsg.do", "receiver", "" + amy, "content", "周末有空吗");
        Home home = loginAmy();
        View row = row(home.messageList, 0);
        // The row shows the sender, the latest message and the unread count 2; texts(row) serves
        // as the failure message.
        assertTrue(texts(row).toString(), texts(row).containsAll(List.of("Bob", "周末有空吗", "2")));
        assertEquals("2", PreferenceData.getRawString("LEAVEMESSAGE_UNREAD_COUNT"));

        row.performClick();
        LeaveMessage chat = follow(LeaveMessage.class);
        chat.onWindowFocusChanged(true);
        waitUntil("history", () -> texts(chat.findViewById(R.id.listview)).containsAll(List.of("你好Amy", "周末有空吗")));
        // Opening the chat marks everything read: the stored unread count becomes "0", the row
        // loses its "2", and every stored message gets status 1.
        assertEquals("0", PreferenceData.getRawString("LEAVEMESSAGE_UNREAD_COUNT"));
        assertFalse(texts(row(home.messageList, 0)).contains("2"));
        for (Store.Msg m : backend.store.msgs) assertEquals(1, m.status);

        ((EditText) chat.findViewById(R.id.inputEt)).setText("好呀");
        chat.findViewById(R.id.sendBtn).performClick();
        // Two seeded messages plus this one make three.
        waitUntil("sent", () -> backend.store.msgs.size() == 3);
        Store.Msg sent = backend.store.msgs.get(2);
        assertEquals(amy, sent.from);
        assertEquals("好呀", sent.content);
        // "发送中" disappearing means the sent message is no longer shown as pending.
        waitUntil("shown as sent", () -> texts(chat.findViewById(R.id.listview)).contains("好呀")
                && !texts(chat.findViewById(R.id.listview)).contains("发送中"));

        chat.findViewById(R.id.expressionBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The second emoji cell; its tag holds the text that is sent for it, as the assertion
        // below checks.
        View emoji = ((ViewGroup) chat.findViewById(R.id.emojiGridView)).getChildAt(1).findViewById(R.id.emojiTv);
        emoji.performClick();
        chat.findViewById(R.id.sendBtn).performClick();
        waitUntil("emoji sent", () -> backend.store.msgs.size() == 4);
        assertEquals(emoji.getTag(), backend.store.msgs.get(3).content);

        // the input is empty again: the button is off, and a click sends nothing
        assertFalse(chat.findViewById(R.id.sendBtn).isEnabled());
        chat.findViewById(R.id.sendBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A send with empty input gives this toast, and the store still holds only the four
        // messages.
        assertEquals("发送内容不能为空！", ShadowToast.getTextOfLatestToast());
        assertEquals(4, backend.store.msgs.size());
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string exactly;
     * returns null when there is none.
     */
    static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        return null;
    }

    @Test
    public void deletingAMessageAndConversationsRemovesThemOnBothSides() throws Exception {
        users();
        long carl = backend.createUser("carl@example.com", "secret3", "Carl", "0", 1988);
        backend.setCoins(amy, 300);
        Member.call(backend, amy, "app/appcharge.do", "paymonth", "1", "servicetype", "1");
        Member.call(backend, bob, "app/appsendmsg.do", "receiver", "" + amy, "content", "第一条");
        Member.call(backend, bob, "app/appsendmsg.do", "receiver", "" + amy, "content", "第二条");
        Member.call(backend, carl, "app/appsendmsg.do", "receiver", "" + amy, "content", "来自Carl");
        Home home = loginAmy();
        LeaveMessageListView list = home.messageList;
        // Bob and Carl make two conversations, however many messages each sent.
        assertEquals(2, list.adapter.getCount());

        // Row 1 is Bob's conversation: his "第一条" appears in the chat it opens.
        row(list, 1).performClick();
        LeaveMessage chat = follow(LeaveMessage.class);
        chat.onWindowFocusChanged(true);
        waitUntil("history", () -> find(chat.findViewById(R.id.listview), "第一条") != null);
        find(chat.findViewById(R.id.listview), "第一条").performLongClick();
        // Item 1 of the long-press dialog deletes that one message.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitUntil("deleted", () -> find(chat.findViewById(R.id.listview), "第一条") == null);
        // Only the first message is marked deleted on Amy's side; the second is untouched.
        assertTrue(backend.store.msgs.get(0).delTo);
        assertFalse(backend.store.msgs.get(1).delTo);
        // Only texts starting with "第" are kept, which leaves just the message texts of this
        // conversation.
        assertEquals(List.of("第二条"), texts(chat.findViewById(R.id.listview)).stream()
                .filter(t -> t.startsWith("第")).collect(Collectors.toList()));
        chat.finish();

        // The long press starts multi-select on row 0; the click adds row 1, and the garbage
        // button then deletes both after confirmation.
        row(list, 0).performLongClick();
        row(list, 1).performClick();
        home.findViewById(R.id.garbageBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_right).performClick();
        waitUntil("conversations deleted", () -> list.adapter.getCount() == 0);
        for (Store.Msg m : backend.store.msgs) assertTrue(m.delTo);
        assertTrue(MessageListTable.getInstance().queryAll().isEmpty());
        assertTrue(MessageHistoryTable.getInstance().queryHead(amy, bob).isEmpty());
        // The backend's own message list for Amy now returns an empty users array.
        assertTrue(Member.call(backend, amy, "app/appgetmessage.do", "type", "0").contains("\"users\":[]"));
    }

    @Test
    public void lockedChatUnlocksWithEnoughCoinsElseOffersTheUnlockDialog() throws Exception {
        users();
        long carl = backend.createUser("carl@example.com", "secret3", "Carl", "0", 1988);
        // 50 coins and no monthly service: enough for one 40-coin unlock, not two.
        backend.setCoins(amy, 50);
        Member.call(backend, carl, "app/appsendmsg.do", "receiver", "" + amy, "content", "我是Carl");
        Member.call(backend, bob, "app/appsendmsg.do", "receiver", "" + amy, "content", "我是Bob");
        Home home = loginAmy();
        // Row 0 is Bob's, the later sender, and his text is hidden while the chat is locked.
        assertFalse(texts(row(home.messageList, 0)).contains("我是Bob"));

        row(home.messageList, 0).performClick();
        waitUntil("price", () -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("40金币"));
        ShadowDialog.getLatestDialog().findViewById(R.id.button_right).performClick();
        LeaveMessage chat = follow(LeaveMessage.class);
        // 50 − 40 leaves 10 coins after the unlock.
        assertEquals(10, backend.coins(amy));
        chat.onWindowFocusChanged(true);
        waitUntil("unlocked history", () -> find(chat.findViewById(R.id.listview), "我是Bob") != null);
        chat.finish();

        row(home.messageList, 1).performClick();
        waitUntil("unlock dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_open_chat) != null);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("Carl"));
        // With only 10 coins left, the second conversation offers the unlock dialog instead, and
        // nothing is charged.
        assertEquals(10, backend.coins(amy));
    }
}

/*
 * Exercises push delivery under Robolectric: a stub push server runs beside the stub backend, the
 * test hands the app's service start requests to the push service by hand, and other members'
 * actions are sent as raw HTTP calls to the backend. Most tests log in, wait until the app has
 * bound its push account, trigger a server event, and then poll notifications, screens,
 * preferences or the app's message table for the outcome. The @Before step clears static push
 * state kept between tests, and @After destroys the push service that runPushService created.
 */
package com.netease.citydate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.citydate.database.MessageHistoryTable;
import com.netease.citydate.login.bean.ChatMessage;
import com.netease.citydate.message.PushManager;
import com.netease.citydate.prefs.PreferenceData;
import com.netease.citydate.service.CityDataService;
import com.netease.citydate.ui.activity.Home;
import com.netease.citydate.ui.activity.Splash;
import com.netease.citydate.ui.activity.leavemessage.LeaveMessage;
import com.netease.pushservice.core.NetEasePushMessageService_V1;
import com.netease.pushservice.core.ServiceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import stubs.server.PushServer;
import stubs.server.Store;

public class PushTest extends AppTest {
    private static final String PUSH_ACTION = "netease.pomelo.push.dl.new.messageservice_V1";
    private PushServer pushServer;
    private ServiceController<NetEasePushMessageService_V1> push;
    private int starts;
    private long amy, bob;

    @Before
    public void startPushServer() throws Exception {
        pushServer = PushServer.start(backend);
        // The push manager singleton and the accountBound flag are static, so they are reset here
        // or a test would see the previous test's binding.
        Field f = ServiceManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        PushManager.accountBound = false;
    }

    @After
    public void stopPushService() {
        if (push != null) push.destroy();
    }

    /** Hands the push service the app's start requests, as Android would (creating and binding it first). */
    private void runPushService() {
        Intent i;
        // Drains the app's queued start requests, creating the push service on the first matching
        // one and feeding every match to it.
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            // Other services' requests are consumed and dropped here, so this loop cannot return
            // them later.
            if (!PUSH_ACTION.equals(i.getAction())) continue;
            if (push == null) {
                push = Robolectric.buildService(NetEasePushMessageService_V1.class, i).create();
                // Registering the binder makes the app's bindService for the push action connect
                // to this instance.
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(PUSH_ACTION).setPackage(app.getPackageName()),
                        new ComponentName(app, NetEasePushMessageService_V1.class), push.get().onBind(i));
            }
            // Each start gets a new, rising start id.
            push.withIntent(i).startCommand(0, ++starts);
        }
    }

    /** Amy logs in (the app binds her push account when Home first gets focus); Bob is another member. */
    private Home loginWithPush() {
        amy = backend.createUser("amy@example.com", "secret1", "Amy", "1", 1995);
        bob = backend.createUser("bob@example.com", "secret2", "Bob", "0", 1990);
        saveAccount("amy@example.com", "secret1");
        launch(Splash.class, null);
        Home home = follow(Home.class);
        // Called by hand to trigger the account binding that window focus starts.
        home.onWindowFocusChanged(true);
        waitUntil("push account bound", () -> {
            // Rerun on every poll, since the binding can issue further start requests after the
            // first pass.
            runPushService();
            return PushManager.accountBound;
        });
        return home;
    }

    /** Bob's own app calls the backend. */
    private void asBob(String path, String params) throws Exception {
        as(bob, path, params);
    }

    private void as(long member, String path, String params) throws Exception {
        synchronized (backend) {
            // The store is shared with the backend's server thread, so writes lock on the backend.
            backend.store.tokenUser.put("token-" + member, member);
        }
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + path).openConnection();
        c.setRequestProperty("TOKEN", "token-" + member);
        // Enabling output makes the request a POST with the form parameters as its body; reading
        // the whole reply waits until the backend has handled it.
        c.setDoOutput(true);
        c.getOutputStream().write(params.getBytes(StandardCharsets.UTF_8));
        c.getInputStream().readAllBytes();
    }

    private List<Notification> notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private Store.Msg lastMsg() {
        synchronized (backend) {
            // Throws if the store holds no messages yet, so callers use it only after a message
            // was sent.
            return backend.store.msgs.get(backend.store.msgs.size() - 1);
        }
    }

    /** The status of the server's last message as the app stored it, or -1. */
    private int storedStatus() {
        // Looks the row up by the server's message id, which the app keeps as the other id of its
        // stored message.
        ChatMessage m = MessageHistoryTable.getInstance().queryOneByAnotherid(lastMsg().id);
        return m == null ? -1 : m.getStatus();
    }

    @Test
    public void chatMessageArrivesAsNotificationAndInTheOpenChat() throws Exception {
        loginWithPush();
        assertTrue(pushServer.isBound("amy@example.com"));
        backend.store.user(amy).vipExpire = Long.MAX_VALUE;
        // Parameters are URL-encoded as UTF-8 so the Chinese text survives the form body.
        asBob("app/appsendmsg.do", "receiver=" + amy + "&content=" + URLEncoder.encode("周末有空吗", "UTF-8"));
        waitUntil("notification", () -> notifications().size() == 1);
        Notification n = notifications().get(0);
        assertEquals("Bob", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("周末有空吗", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(bob, MessageHistoryTable.getInstance().queryOneByAnotherid(lastMsg().id).getSender());
        long carl = backend.createUser("carl@example.com", "secret3", "Carl", "0", 1988);
        as(carl, "app/appsendmsg.do", "receiver=" + amy + "&content=" + URLEncoder.encode("你好", "UTF-8"));
        // A second sender gives a second notification, which later shows that opening a chat
        // removes only its own sender's one.
        waitUntil("second notification", () -> notifications().size() == 2);

        // Sending the notification's intent opens the chat with its sender.
        n.contentIntent.send();
        LeaveMessage chat = follow(LeaveMessage.class);
        chat.onWindowFocusChanged(true);
        waitUntil("history", () -> texts(chat.getWindow().getDecorView()).contains("周末有空吗"));
        asBob("app/appsendmsg.do", "receiver=" + amy + "&content=" + URLEncoder.encode("在吗", "UTF-8"));
        waitUntil("live message", () -> texts(chat.getWindow().getDecorView()).contains("在吗"));
        // Bob's notification is gone and his live message raised none, leaving only Carl's.
        assertEquals("Carl", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(1, notifications().size());
        // The messages shown in the open chat become read on the server (status 1).
        waitUntil("read on the server", () -> lastMsg().status == 1);

        ((EditText) chat.findViewById(R.id.inputEt)).setText("有空");
        chat.findViewById(R.id.sendBtn).performClick();
        // The reply is stored locally with status 0; Bob's read call then pushes a receipt that
        // sets it to 1.
        waitUntil("reply sent", () -> lastMsg().from == amy && storedStatus() == 0);
        asBob("app/appreadmesg.do", "id=" + lastMsg().id + "&type=1&from=2&uid=" + amy);
        waitUntil("read receipt", () -> storedStatus() == 1);
    }

    @Test
    public void visitorNoticeUpdatesTheBadge() throws Exception {
        Home home = loginWithPush();
        TextView badge = home.findViewById(R.id.visitorNewTv);
        // Waits for the first home page load, so the badge starts from a known hidden state.
        waitUntil("home loaded", () -> PreferenceData.getLong("LAST_UPDATE_MYHOMEPAGE_TIMESTAMP") > 0);
        assertEquals(View.GONE, badge.getVisibility());
        asBob("app/appuserinfo.do", "uid=" + amy);
        waitUntil("visitor badge", () -> badge.getVisibility() == View.VISIBLE);
        assertEquals(" 1 ", badge.getText().toString());
    }

    @Test
    public void weeklyVersionCheckRaisesTheUpgradeNotification() throws Exception {
        backend.createUser("amy@example.com", "secret1", "Amy", "1", 1995);
        backend.store.latestVersion = "9.9";
        backend.store.versionText = "新版更快更稳";
        saveAccount("amy@example.com", "secret1");
        launch(Splash.class, null);
        follow(Home.class);
        Intent start;
        do {
            start = shadowOf(app).getNextStartedService();
        } while (!CityDataService.class.getName().equals(start.getComponent().getClassName()));
        ServiceController<CityDataService> controller = Robolectric.buildService(CityDataService.class, start).create().startCommand(0, 1);
        CityDataService service = controller.get();
        // the service's daily timer task; its first run only notes the time
        Constructor<?> task = Class.forName(CityDataService.class.getName() + "$2").getDeclaredConstructors()[0];
        task.setAccessible(true);
        // Built with the service as its only constructor argument, so one pass of the task runs
        // directly on this thread without waiting for the timer.
        TimerTask daily = (TimerTask) task.newInstance(service);
        daily.run();
        assertTrue(PreferenceData.getLong("LAST_SERVICE_CHECKVERSION_TIMESTAMP") > 0);
        assertTrue(notifications().isEmpty());
        // Moving the last check eight days back makes it older than a week, so the next run checks
        // the version.
        PreferenceData.putLong("LAST_SERVICE_CHECKVERSION_TIMESTAMP", System.currentTimeMillis() - 8 * 24 * 3600 * 1000L);
        // Runs on its own daemon thread so a hang cannot keep the JVM alive, and the join then
        // checks the task returns.
        Thread timer = new Thread(daily);
        timer.setDaemon(true);
        timer.start();
        waitUntil("upgrade notification", () -> notifications().size() == 1);
        timer.join(5000);
        assertFalse("the timer thread returns after the check", timer.isAlive());
        Notification n = notifications().get(0);
        assertEquals("同城约会更新", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("新版更快更稳", n.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Home.class.getName(), open.getComponent().getClassName());
        // The upgrade notification opens Home with the new version as an extra.
        assertEquals("9.9", open.getStringExtra("version"));
        // a second start replaces the daily timer, and the end of the service stops it
        Field timerField = CityDataService.class.getDeclaredField("timer");
        timerField.setAccessible(true);
        // Read before and after a second start to get both timers.
        Timer first = (Timer) timerField.get(service);
        controller.startCommand(0, 2);
        Timer second = (Timer) timerField.get(service);
        controller.destroy();
        for (Timer t : new Timer[] {first, second})
            assertThrows(IllegalStateException.class, () -> t.schedule(daily, 1000));
    }
}

package com.netease.citydate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.netease.citydate.prefs.PreferenceData;
import com.netease.citydate.ui.activity.Home;
import com.netease.citydate.ui.activity.Splash;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Home's tests: Amy logs in and reaches Home; helpers to use its menu, lists and dialogs. */
public abstract class HomeTestBase extends AppTest {
    protected ActivityController<?> controller;
    protected long amy;

    @Override
    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        controller = c;
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    protected Home login() {
        amy();
        return start();
    }

    /** Amy, a member for a while (greeted), who was asked for the location on an earlier start. */
    protected void amy() {
        amy = backend.createUser("amy@example.com", "secret1", "Amy", "1", 1995);
        backend.store.user(amy).greeted = true;
        PreferenceData.putBoolean("GET_LOCATION_PERMISSION", true);
    }

    /** Logs in with Amy's saved account; Home's window gets focus, as the window manager gives it. */
    protected Home start() {
        saveAccount("amy@example.com", "secret1");
        launch(Splash.class, null);
        Home home = follow(Home.class);
        controller.windowFocusChanged(true);
        return home;
    }

    /** A member in Beijing, the area Home asks for while Amy's profile names none. */
    protected long member(String nick, String sex) {
        long uid = backend.createUser(nick + "@example.com", "pw", nick, sex, 1990);
        backend.store.user(uid).f.put("province", "0");
        backend.store.user(uid).f.put("city", "0");
        return uid;
    }

    /** Taps a menu item and waits until the middle shows its panel. */
    protected void menu(Home home, String tag) {
        home.functionList.findViewWithTag(tag).performClick();
        waitUntil(tag, () -> "".equals(home.functionList.selectedTag));
    }

    /** Drags a finger vertically over a view, through the activity as the screen delivers it. */
    protected static void drag(Activity a, View v, int dy) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            a.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** The first text of each row the list shows. */
    protected static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.add(texts(list.getAdapter().getView(i, null, list)).get(0));
        }
        return out;
    }

    /** The showing dialog whose texts include this one, or null. */
    protected static Dialog dialog(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) {
                return d;
            }
        }
        return null;
    }
}

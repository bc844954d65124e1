package com.netease.citydate;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.citydate.prefs.PreferenceData;
import com.netease.citydate.prefs.PreferenceKeys;
import com.netease.citydate.ui.activity.Home;
import com.netease.citydate.ui.view.home.favor.UserCenterView;
import com.netease.citydate.util.Global;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.Backend;

/** Base of the app's tests: the stand-in backend, a clean app state, and helpers to drive screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static Backend backend;
    protected Application app;

    @Before
    public void startBackendAndApp() throws Exception {
        backend = Backend.start();
        backend.reset();
        app = RuntimeEnvironment.getApplication();
        // the app keeps these in statics, which outlive one test's application
        String[][] statics = {
                {"com.netease.citydate.prefs.PreferenceData", "prefs"},
                {"com.netease.citydate.database.IMDBAdapter", "instance"},
                {"com.netease.citydate.database.IMDBAdapter", "database"},
                {"com.netease.citydate.database.CityDateDBAdapter", "instance"},
                {"com.netease.citydate.database.CityDateDBAdapter", "database"},
                {"com.netease.citydate.database.TableMessageList", "instance"},
                {"com.netease.citydate.database.TableMessageNotify", "instance"},
                // the sign-in and WeChat SDKs are set up once per process, on the first test's application
                {"com.netease.citydate.ui.activity.register.util.AccountUtils", "initialized"},
                {"com.netease.citydate.wxapi.WXManager", "instance"},
                {"com.netease.citydate.ui.bitmap.BitmapMemoryLruCache", "instance"},
                {"com.netease.citydate.ui.bitmap.BitmapDiskLruCache", "instance"},
                {"com.netease.citydate.ui.bitmap.BitmapLoader", "instance"}};
        for (String[] s : statics) {
            Field f = Class.forName(s[0]).getDeclaredField(s[1]);
            f.setAccessible(true);
            f.set(null, f.getType() == boolean.class ? false : null);
        }
        Global.context = app;
        Global.home = null;
        Global.leaveMessage = null;
        Global.startTime = -1;
        PreferenceData.saveRawString("SERVER_URL", backend.url());
    }

    /**
     * Lets this test's delayed work (the screens' start-up threads, requests in flight) finish here,
     * not in the next test, which shares the main looper.
     */
    @After
    public void settle() throws InterruptedException {
        for (long end = System.currentTimeMillis() + 3500; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /** Runs the main looper until the condition holds (background requests post back to it). */
    public static void waitUntil(String what, BooleanSupplier condition) {
        for (int i = 0; i < 1200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** The next activity the app started, or null. */
    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Waits for the app to start an activity of this class and brings it up. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Class<T> type) {
        Intent[] found = new Intent[1];
        waitUntil(type.getSimpleName() + " to start", () -> {
            Intent i;
            while ((i = nextStarted()) != null) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return launch(type, found[0]);
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Saves an account as a previous login did, with consent given and the help gallery seen. */
    protected void saveAccount(String account, String password) {
        PreferenceData.putBoolean("APP_PRIVACY_AGREE_INIT", true);
        PreferenceData.putBoolean("APP_PRIVACY_AGREE", true);
        PreferenceData.putBoolean(Global.getAppVersion(), true);
        PreferenceKeys.saveRegisterAccount(account, account, password);
    }

    /** Opens the profile centre from Home's menu and waits until it holds the user's profile. */
    protected static UserCenterView openCentre(Home home) {
        home.findViewById(R.id.personalCenterView).performClick();
        waitUntil("profile", () -> home.homeViews.personalCenterPanel != null
                && home.homeViews.personalCenterPanel.userInfo != null);
        return home.homeViews.personalCenterPanel;
    }

    /** All texts a view tree shows. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}

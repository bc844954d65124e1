package com.netease.citydate;


import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.citydate.ui.activity.Home;
import com.netease.citydate.ui.activity.Splash;

import org.robolectric.shadows.ShadowToast;

/** Logs in to Home and opens its panels from the menu, as a user does. */
public abstract class PanelTestBase extends AppTest {
    protected Home home;
    protected long uid;

    /**
     * Lets what the app still has under way (the message list reloads 1 s after Home starts) finish
     * in this test, not in the next one.
     */
    protected Home loginHome() {
        uid = backend.createUser("amy@example.com", "secret1", "Amy", "1", 1995);
        saveAccount("amy@example.com", "secret1");
        launch(Splash.class, null);
        return home = follow(Home.class);
    }

    protected <T extends View> T menu(int item, Class<T> panel) {
        home.findViewById(item).performClick();
        waitUntil(panel.getSimpleName(), () -> panel.isInstance(home.homeViews.currentView));
        return panel.cast(home.homeViews.currentView);
    }

    /** Waits for the app to start an activity of this class; returns its intent without bringing it up. */
    protected Intent started(Class<?> type) {
        Intent[] found = new Intent[1];
        waitUntil(type.getSimpleName() + " to start", () -> {
            for (Intent i; (i = nextStarted()) != null; ) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    protected static void waitToast(String text) {
        try {
            waitUntil("toast " + text, () -> ShadowToast.showedToast(text));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ", last toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** The shown TextView with this text, or null. */
    protected static TextView withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}

/*
 * Drives the app's start through the Splash activity under Robolectric, against the backend and
 * stored preferences that AppTest provides. The first two tests meet the privacy consent dialog on
 * a fresh install: agreeing stores APP_PRIVACY_AGREE and leads through a three-image gallery to
 * Login, while declining ends the process. The other three save an account before launch, so
 * Splash logs in by itself. Each then checks what that backend answer leaves behind: a stored
 * profile and Home, or Login with a toast and no kept uid.
 */
package com.netease.citydate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.netease.citydate.prefs.PreferenceData;
import com.netease.citydate.ui.activity.Home;
import com.netease.citydate.ui.activity.Splash;
import com.netease.citydate.ui.activity.login.Login;
import com.netease.citydate.ui.view.StartGallery;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

/** The first start, the consent dialog, the help gallery and the automatic login. */
public class StartupTest extends AppTest {

    /**
     * Fails the test unless the latest dialog is showing and contains the privacy-policy title, so
     * callers get a dialog already known to be the consent one.
     */
    private Dialog consent() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertTrue(texts(d.getWindow().getDecorView()).toString().contains("《隐私政策》"));
        return d;
    }

    @Test
    public void firstLaunchAsksConsentThenShowsTheGalleryWhoseLastImageOpensLogin() {
        Splash splash = launch(Splash.class, null);
        Dialog d = consent();
        TextView content = (TextView) d.findViewById(R.id.private_content_tv);
        Spanned text = (Spanned) content.getText();
        // The title's first character locates the link: getSpans over [at, at + 1) returns the
        // ClickableSpan covering the title, and clicking it must start a screen whose url extra is
        // the policy page.
        int at = text.toString().indexOf("《隐私政策》");
        text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(content);
        assertEquals("https://dating.example/activities/privacypolicy.do", nextStarted().getStringExtra("url"));
        d.findViewById(R.id.agree_do).performClick();
        assertTrue(PreferenceData.getBoolean("APP_PRIVACY_AGREE"));
        StartGallery gallery = (StartGallery) splash.findViewById(R.id.startGallery);
        waitUntil("the help gallery", () -> gallery.getVisibility() == View.VISIBLE);
        assertEquals(3, gallery.getAdapter().getCount());
        // Position 2 is the last of the three images (0, 1, 2), the one that leads on to Login.
        gallery.performItemClick(null, 2, 2);
        follow(Login.class);
    }

    @Test
    public void decliningConsentClosesTheApp() {
        Splash splash = launch(Splash.class, null);
        Dialog d = consent();
        // Starts at -1 so that the later check for 0 proves checkExit really ran with status 0.
        int[] exit = {-1};
        // the app ends the process with System.exit(0): seen here, and stopped, so the test JVM lives on
        System.setSecurityManager(new SecurityManager() {
            // Left empty so that every other permission check passes while this manager is
            // installed and only exit is blocked.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            d.findViewById(R.id.disagree_exit_tv).performClick();
        } catch (SecurityException expected) {
        } finally {
            // Removed in finally so the manager is gone even if the click throws something other
            // than the expected SecurityException.
            System.setSecurityManager(null);
        }
        assertEquals(0, exit[0]);
        assertTrue(splash.isFinishing());
        assertFalse(PreferenceData.getBoolean("APP_PRIVACY_AGREE"));
        // Declining starts no further screen.
        assertNull(nextStarted());
    }

    @Test
    public void autoLoginStoresTheProfileTheBackendSent() {
        // The "0" passed here is the sex code that the check below expects back as "男" in
        // LOGIN_ACCOUNT_SEX_VALUE.
        long uid = backend.createUser("bob@example.com", "secret2", "Bob", "0", 1990);
        saveAccount("bob@example.com", "secret2");
        Splash splash = launch(Splash.class, null);
        // a tap on the splash while the automatic login runs starts no second login
        splash.findViewById(R.id.splashLL).performClick();
        follow(Home.class);
        // Waits until every issued token is bound to a user, so in-flight requests are done; then
        // exactly one binding shows the tap started no second login.
        waitUntil("requests settled", () -> backend.store.tokens.size() == backend.store.tokenUser.size());
        assertEquals(1, backend.store.tokenUser.size());
        assertEquals("Bob", PreferenceData.getRawString("LOGIN_NICK"));
        assertEquals("男", PreferenceData.getRawString("LOGIN_ACCOUNT_SEX_VALUE"));
        assertEquals(backend.store.user(uid).pushSign, PreferenceData.getRawString("MESSAGE_PUSH_signature"));
        // The stored profile JSON carries the uid as a quoted string, e.g. "uid":"42".
        assertTrue(PreferenceData.getRawString("LOGIN_UIUserAllInfoBean_JSON").contains("\"uid\":\"" + uid + "\""));
    }

    @Test
    public void aWrongSavedPasswordLandsOnLoginWithTheMessage() {
        backend.createUser("cat@example.com", "secret3", "Cat", "1", 1992);
        saveAccount("cat@example.com", "wrong-pwd");
        Splash splash = launch(Splash.class, null);
        follow(Login.class);
        assertTrue(ShadowToast.showedToast("抱歉，密码错误！"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aFrozenAccountShowsItsMessage() {
        long uid = backend.createUser("dan@example.com", "secret4", "Dan", "0", 1988);
        backend.store.user(uid).frozen = true;
        saveAccount("dan@example.com", "secret4");
        launch(Splash.class, null);
        follow(Login.class);
        assertEquals("该帐号已被冻结", ShadowToast.getTextOfLatestToast());
        // An empty LOGIN_UID shows the refused login kept no user id.
        assertEquals("", PreferenceData.getRawString("LOGIN_UID"));
    }
}

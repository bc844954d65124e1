/*
 * Tests the side screens of a signed-in member against the stub backend. They cover push
 * switching, the password row of an SMS account, cache clearing, child mode, feedback with a
 * photo, account cancellation warnings, the help centre, the server address screen, deep links and
 * a content provider. uid and home hold the signed-in member and their Home, set through helpers
 * such as loginHome() and menu() from PanelTestBase. Static singletons are reset by reflection
 * where a test needs a fresh instance.
 */
package com.netease.citydate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.netease.citydate.ui.activity.DomainList;
import com.netease.citydate.ui.activity.Home;
import com.netease.citydate.ui.activity.information.UserInfo;
import com.netease.citydate.ui.activity.other.AboutCityActivity;
import com.netease.citydate.ui.activity.other.AccountSettingActivity;
import com.netease.citydate.ui.activity.other.ChildModeActivity;
import com.netease.citydate.ui.activity.other.ChildModeSetPasswordActivity;
import com.netease.citydate.ui.bitmap.BitmapDiskLruCache;
import com.netease.citydate.ui.bitmap.BitmapMemoryLruCache;
import com.netease.citydate.ui.bitmap.DiskLruCache;
import com.netease.citydate.ui.activity.register.PhoneCaptchaLoginActivity;
import com.netease.citydate.ui.activity.web.FunctionalWebPage;
import com.netease.citydate.ui.activity.web.UrlOpen;
import com.netease.citydate.ui.util.ServerConfig;
import com.netease.citydate.ui.view.home.favor.AboutPanel;
import com.netease.citydate.ui.view.home.favor.FeedbackView;
import com.netease.citydate.ui.view.home.favor.HomeSettingView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import stubs.server.Backend;

public class SettingsTest extends PanelTestBase {

    /** Another member likes uid through the backend; returns the HTTP status. */
    private int likedBy(long from) throws Exception {
        // Registering the token "t" + from for the liking member lets the request be handled as
        // that member without a sign-in.
        backend.store.tokenUser.put("t" + from, from);
        // The liked member is uid, the signed-in test member.
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + "app/likeuser.do?id=" + uid).openConnection();
        c.setRequestProperty("TOKEN", "t" + from);
        return c.getResponseCode();
    }

    @Test
    public void pushOffIsStoredAndStopsDelivery() throws Exception {
        loginHome();
        List<String> pushed = new ArrayList<>();
        // The sink records only the account each push goes to.
        Backend.PushSink sink = (account, json) -> pushed.add(account);
        backend.addPushSink(sink);
        try {
            likedBy(backend.createUser("bob@example.com", "secret1", "Bob", "0", 1990));
            // With push on, Bob's like is pushed to Amy's account.
            assertEquals(List.of("amy@example.com"), pushed);
            home.onWindowFocusChanged(true); // Home loads its data 2 s after its window first gains focus
            waitUntil("home page data", () -> home.homeInfo != null);
            View pushSwitch = menu(R.id.settingView, HomeSettingView.class).findViewById(R.id.mesgNotifyBtn);
            // The switch shows its state through its background drawable's resource id.
            assertEquals(R.drawable.switch_active, shadowOf(pushSwitch.getBackground()).getCreatedFromResId());
            pushSwitch.performClick();
            waitToast("设置成功");
            // The backend stores the setting under key "0" in the user's push map, with value "0".
            assertEquals("0", backend.store.user(uid).push.get("0"));
            assertEquals(R.drawable.switch_unactive, shadowOf(pushSwitch.getBackground()).getCreatedFromResId());
            pushed.clear();
            // The like still succeeds with status 200, but no push is delivered.
            assertEquals(200, likedBy(backend.createUser("cal@example.com", "secret1", "Cal", "0", 1991)));
            assertTrue(pushed.isEmpty());
        } finally {
            // The sink is removed even when an assertion fails, so later tests see no extra push
            // recipient.
            backend.removePushSink(sink);
        }
    }

    @Test
    public void passwordSettingOpensTheSecurityCentre() {
        String phone = "13812345678"; // a phone account signs in by SMS and has no password yet
        // The account is created with a null password and saved on the device with an empty one.
        uid = backend.createUser(phone, null, "Amy", "1", 1995);
        saveAccount(phone, "");
        Bundle args = new Bundle();
        args.putString("phoneNumber", phone);
        // The login screen receives the phone number inside a bundle stored under the extra
        // "bundle".
        PhoneCaptchaLoginActivity login = launch(PhoneCaptchaLoginActivity.class,
                new Intent(app, PhoneCaptchaLoginActivity.class).putExtra("bundle", args));
        // Tapping the countdown asks for a code, and the test waits until the backend holds one
        // for the number.
        login.findViewById(R.id.tv_count_down).performClick();
        waitUntil("SMS code", () -> backend.smsCode(phone) != null);
        ((EditText) login.findViewById(R.id.et_verification)).setText(backend.smsCode(phone));
        login.findViewById(R.id.btn_complete).performClick();
        home = follow(Home.class);
        HomeSettingView settings = menu(R.id.settingView, HomeSettingView.class);
        View row = settings.findViewById(R.id.layout_password_setting);
        // The row is tapped only after it has become visible.
        waitUntil("password row", () -> row.getVisibility() == View.VISIBLE);
        row.performClick();
        FunctionalWebPage page = follow(FunctionalWebPage.class);
        String url = page.getIntent().getStringExtra("url");
        assertTrue(url, url.contains("securecenter.do?module=passwordSet"));
        // Opening the security centre must clear the account's red-dot flag on the backend.
        waitUntil("red dot cleared", () -> !backend.store.account(phone).redPot);
    }

    @Test
    public void clearingTheCacheEmptiesBothCaches() throws Exception {
        Field cache = BitmapDiskLruCache.class.getDeclaredField("instance"); // a fresh process opens it in this app's dir
        cache.setAccessible(true);
        // Setting the static field to null makes the next getInstance() build a new disk cache.
        cache.set(null, null);
        loginHome();
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        BitmapMemoryLruCache.getInstance().putBitmap("http://x/1.png", bitmap);
        BitmapDiskLruCache disk = BitmapDiskLruCache.getInstance();
        disk.getBitmap("none"); // waits until the disk cache is open
        disk.putBitmap("http://x/1.png", bitmap, false);
        // The file path is derived from the thumbnails cache directory and the key URL.
        File file = new File(DiskLruCache.getFilePath(BitmapDiskLruCache.getDiskCacheDir(app, "thumbnails"), "http://x/1.png"));
        assertTrue(file.exists());
        menu(R.id.settingView, HomeSettingView.class).findViewById(R.id.cleanCacheRL).performClick();
        // The right button of the confirm dialog starts the clearing.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_right).performClick();
        waitToast("清除缓存成功！");
        // Both the memory entry and the disk file must be gone after clearing.
        assertNull(BitmapMemoryLruCache.getInstance().getBitmap("http://x/1.png"));
        assertFalse(file.exists());
        disk.putBitmap("http://x/1.png", bitmap, false); // the image is loaded again
        // After clearing, the disk cache still accepts images and returns them.
        assertTrue(file.exists());
        assertNotNull(disk.getBitmap("http://x/1.png"));
    }

    @Test
    public void childModeLocksTheAppUntilTurnedOffWithTheSamePassword() {
        loginHome();
        // The first password screen takes the new code and the second takes its confirmation.
        launch(ChildModeActivity.class, null).findViewById(R.id.operationChildMode).performClick();
        code(follow(ChildModeSetPasswordActivity.class), "1234");
        ChildModeSetPasswordActivity confirm = follow(ChildModeSetPasswordActivity.class);
        // A confirmation that differs is refused with a toast, and the same screen takes another
        // try.
        code(confirm, "4321");
        waitToast("密码设置不一致");
        code(confirm, "1234");
        waitToast("已开启青少年模式");
        assertTrue(backend.store.user(uid).teen);
        ChildModeActivity locked = follow(ChildModeActivity.class);
        // The locked screen is started with FLAG_ACTIVITY_CLEAR_TASK, so earlier screens of the
        // task are cleared.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, locked.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertTrue(texts(locked.getWindow().getDecorView()).contains("青少年模式已开启"));
        // Back must not finish the locked screen.
        locked.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(locked.isFinishing());
        locked.findViewById(R.id.operationChildMode).performClick();
        // Turning child mode off asks for the same code once, then starts Home.
        code(follow(ChildModeSetPasswordActivity.class), "1234");
        waitToast("已关闭青少年模式");
        started(Home.class);
        assertFalse(backend.store.user(uid).teen);
    }

    private static void code(ChildModeSetPasswordActivity screen, String code) {
        EditText input = screen.findViewById(R.id.et_verification);
        // The field is emptied first, so each code arrives as a change from empty text even on a
        // reused screen.
        input.setText("");
        input.setText(code);
    }

    @Test
    public void feedbackWithAPhotoIsStoredAndEmptyFeedbackIsRefused() throws Exception {
        loginHome();
        FeedbackView feedback = menu(R.id.opinionFeedbackView, FeedbackView.class);
        // An empty submit is refused with a toast.
        feedback.findViewById(R.id.feedbackSummitBtn).performClick();
        waitToast("系统反馈不能为空噢~");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ViewGroup gallery = feedback.findViewById(R.id.gallery_view);
        ((View) withText(gallery, "+").getParent()).performClick(); // the add tile
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 相册
        File photo = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The gallery request was started from Home, which hosts the feedback panel, so the result
        // is delivered to Home.
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ((EditText) feedback.findViewById(R.id.opinionFeedbackEt)).setText("照片打不开");
        feedback.findViewById(R.id.feedbackSummitBtn).performClick();
        waitToast("发送成功，请留意系统消息回复");
        assertEquals("照片打不开", backend.store.feedback.get(0).content);
        // The stored photo entry must be an uploaded photo URL, matched loosely by the regex.
        assertTrue(backend.store.feedback.get(0).photos.matches("http://\\S+/photo/\\d+\\S*"));
        // After a successful send, Home must return to the recommendation panel.
        waitUntil("recommendations", () -> home.homeViews.currentView == home.homeViews.memberRecommendPanel);
    }

    @Test
    public void accountCancellationWarnsTwiceAndSendsNothing() {
        loginHome();
        menu(R.id.settingView, HomeSettingView.class).findViewById(R.id.accountSettingRL).performClick();
        AccountSettingActivity account = follow(AccountSettingActivity.class);
        account.findViewById(R.id.logoutAccountRL).performClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        // The first dialog warns that cancelling clears all account information.
        assertTrue(texts(warning.getWindow().getDecorView()).get(0).startsWith("注销将清空你的所有帐号信息"));
        warning.findViewById(R.id.button_right).performClick();
        // Confirming the warning opens a second, different dialog instead of cancelling, and the
        // user stays in the store.
        assertTrue(ShadowDialog.getLatestDialog() != warning && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(backend.store.user(uid) != null);
    }

    @Test
    public void aboutOpensTheHelpCentreWithTheSessionCookie() {
        loginHome();
        AboutPanel about = menu(R.id.aboutView, AboutPanel.class);
        // The about panel must show the version line.
        assertTrue(texts(about).contains("version v1.5.19 build 1519"));
        about.findViewById(R.id.helpCenterRL).performClick();
        FunctionalWebPage page = follow(FunctionalWebPage.class);
        WebView web = page.findViewById(R.id.webView);
        assertEquals("http://dating.example/special/androidhelpcenter.html", shadowOf(web).getLastLoadedUrl());
        // The help page is opened with a session cookie set for the site's domain.
        assertTrue(CookieManager.getInstance().getCookie(".dating.example").contains("sid="));
        // The SDK list row on the about screen opens the web page with its own URL.
        launch(AboutCityActivity.class, null).findViewById(R.id.sdk_list).performClick();
        assertEquals("https://app.example/special/sdklist.html", started(FunctionalWebPage.class).getStringExtra("url"));
    }

    @Test
    public void domainListSavesATypedAddressForTheNextStart() throws Exception {
        DomainList domains = launch(DomainList.class, null);
        ((EditText) domains.findViewById(R.id.edit_domain)).setText("http://app.dating.example/");
        domains.findViewById(R.id.btn_domain_confirm).performClick();
        // Confirming a new address shows a sign-out confirmation dialog.
        List<String> shown = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(shown.contains("退出登录"));
        assertTrue(shown.contains("退出后您将无法收到别人的信息，是否继续？"));
        Field cached = ServerConfig.class.getDeclaredField("serverUrl"); // what the next process reads
        cached.setAccessible(true);
        // Clearing the cached static value makes getServerUrl() return the saved address, as a new
        // process would.
        cached.set(null, null);
        assertEquals("http://app.dating.example/", ServerConfig.getServerUrl());
    }

    @Test
    public void deepLinkWithAMemberIdOpensThatProfile() {
        loginHome();
        long bob = backend.createUser("bob@example.com", "secret1", "Bob", "0", 1990);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("citydate://open?type=userinfo&uid=" + bob));
        ResolveInfo target = app.getPackageManager().resolveActivity(link, 0);
        assertEquals(UrlOpen.class.getName(), target.activityInfo.name);
        // UrlOpen is launched with the resolved component and must then open the profile for the
        // uid in the link.
        launch(UrlOpen.class, link.setClassName(app, target.activityInfo.name));
        UserInfo profile = follow(UserInfo.class);
        waitUntil("Bob's profile", () -> texts(profile.getWindow().getDecorView()).contains("Bob"));
    }

    @Test
    public void appNameProviderReturnsItsScript() throws Exception {
        // The provider's appname path must return a JavaScript function as UTF-8 bytes.
        try (InputStream in = app.getContentResolver().openInputStream(Uri.parse("content://com.netease.citydate.appname/appname"))) {
            assertEquals("function getappname(){ return \"CityData\"; }", new String(in.readAllBytes(), "UTF-8"));
        }
    }
}

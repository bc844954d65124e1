/*
 * Tests registration in two parts. A saved account with an incomplete profile is taken from the
 * splash screen through three profile steps to Home. The older phone, mobile and mail sign-up
 * screens create an account only after a correct code, matching passwords or a correct captcha.
 * Each test sets text and clicks views, idling the main looper after clicks so posted work and
 * dialogs appear, then follows the started activity and checks the stub backend's store. Choices
 * in option dialogs are made by row label through pick and clickRow.
 */
package com.netease.citydate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.citydate.ui.activity.Home;
import com.netease.citydate.ui.activity.NotLoginHome;
import com.netease.citydate.ui.activity.Splash;
import com.netease.citydate.ui.activity.register.Register;
import com.netease.citydate.ui.activity.register.RegisterMethod;
import com.netease.citydate.ui.activity.register.citydate.RegisterStep1;
import com.netease.citydate.ui.activity.register.citydate.RegisterStep2;
import com.netease.citydate.ui.activity.register.citydate.RegisterStep3;
import com.netease.citydate.ui.activity.register.mobile.RegisterMobile;
import com.netease.citydate.ui.activity.register.mobile.RegisterMobilePwd;
import com.netease.citydate.ui.activity.register.mobile.RegisterMobileValidateCode;
import com.netease.citydate.ui.activity.register.urs.RegisterURS;
import com.netease.citydate.ui.activity.uploadphoto.MyCropPortrait;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/** Registration: the three profile steps of a new account, and the older registration screens. */
public class RegistrationTest extends AppTest {

    /** Brings a screen up with window focus, as a device gives it once shown. */
    @Override
    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start and resume until it is visible. Window
        // focus is then given and the main looper idled, so work posted during these callbacks
        // runs before the screen is returned.
        T a = Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true).get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Sets the text directly, without key events, so only listeners on text changes see it.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling after the click makes dialogs, toasts and started activities from the click
        // visible to the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void ok(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Compares the label with each adapter item using equals, so the adapter must hold the labels
     * themselves. The child index used for the click equals the position only while the list shows
     * its first row at the top. If no item matches, the test fails with an AssertionError naming
     * the label.
     */
    private static void clickRow(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(list.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** Opens a row's option list and picks the item with this label. */
    private static void pick(Activity a, int row, String label) {
        click(a, row);
        // The option list is taken from the most recent dialog, which the click above opened.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        clickRow(d.getListView(), label);
    }

    @Test
    public void newAccountCompletesItsProfileAndReachesHome() throws Exception {
        // The account exists and is saved on the device, so the splash screen is expected to lead
        // straight to the first profile step.
        backend.createAccount("newbie@example.com", "secret1");
        saveAccount("newbie@example.com", "secret1");
        launch(Splash.class, null);
        RegisterStep1 step1 = follow(RegisterStep1.class);
        // The form is filled only after the static RegisterStep1.userInfo has been set.
        waitUntil("the prefill", () -> RegisterStep1.userInfo != null);
        type(step1, R.id.nickEt, "小雨");
        click(step1, R.id.btn_next);
        // Going on without a sex is refused with a toast asking for it, and no next screen is
        // started.
        assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        pick(step1, R.id.sexRL, "女");
        click(step1, R.id.birthdayRL);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 4 is May; the stored birthday checked below
        // reads 1995-5-20.
        date.updateDate(1995, 4, 20);
        ok(date);
        pick(step1, R.id.statureRL, "168");
        pick(step1, R.id.avoirdupoisRL, "52");
        click(step1, R.id.locationRL);
        AlertDialog area = (AlertDialog) ShadowDialog.getLatestDialog();
        // Province, city and district are chosen in that order in the one area dialog before it is
        // confirmed.
        clickRow((ListView) area.findViewById(R.id.provinceListview), "广东");
        clickRow((ListView) area.findViewById(R.id.cityListview), "广州市");
        clickRow((ListView) area.findViewById(R.id.districtListview), "天河区");
        ok(area);
        click(step1, R.id.btn_next);

        RegisterStep2 step2 = follow(RegisterStep2.class);
        // The labels picked in step 2 are the very values the final assertion expects for degree,
        // industry, income, house, marriage and aim.
        pick(step2, R.id.degreeRL, "3");
        pick(step2, R.id.industryRL, "13");
        pick(step2, R.id.incomeRL, "3");
        pick(step2, R.id.houseRL, "1");
        pick(step2, R.id.marriageRL, "0");
        pick(step2, R.id.aimRL, "1");
        click(step2, R.id.btn_next);

        RegisterStep3 step3 = follow(RegisterStep3.class);
        click(step3, R.id.btn_next);
        // Step 3 refuses to go on without a head photo.
        assertEquals("请先上传头像", ShadowToast.getTextOfLatestToast());
        // Storage permission and a mounted external storage are set up before the photo is picked.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        pick(step3, R.id.headPhotoIv, "相册");
        // Picking the album option starts a request for a result. The test answers it with a file
        // URI to a 600x800 PNG written to the cache directory.
        Intent gallery = shadowOf(step3).getNextStartedActivityForResult().intent;
        File photo = new File(app.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(step3).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // After the photo arrives, step 3 starts the crop screen for a result. The test launches
        // that screen from the same intent and, once it finishes, hands its result code and data
        // back to step 3.
        Intent crop = shadowOf(step3).getNextStartedActivityForResult().intent;
        MyCropPortrait cropper = launch(MyCropPortrait.class, crop);
        click(cropper, R.id.uploadBtn);
        waitUntil("the crop", cropper::isFinishing);
        shadowOf(step3).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // The upload is confirmed only by the success toast that follows the crop result.
        waitUntil("the upload", () -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        click(step3, R.id.contactLL);
        click(step3, R.id.btn_next);
        follow(Home.class);

        // The profile fields are joined into one line: sex is stored as 1 for the picked female
        // option, the birthday keeps the one-based month 5, and the area is stored as three codes.
        Map<String, String> f = backend.store.userByAccount("newbie@example.com").f;
        assertEquals("小雨 1 1995-5-20 168 52 19-0-440106 3 13 3 1 0 1", String.join(" ", f.get("nick"), f.get("sex"),
                f.get("byear") + "-" + f.get("bmonth") + "-" + f.get("bday"), f.get("stature"), f.get("avoirdupois"),
                f.get("province") + "-" + f.get("city") + "-" + f.get("district"), f.get("degree"), f.get("industry"),
                f.get("income"), f.get("house"), f.get("marriage"), f.get("aim")));
        // The stored account state is expected to be 2 once all three steps are done.
        assertEquals(2, backend.store.userByAccount("newbie@example.com").state);
    }

    @Test
    public void registerScreenSendsChecksAndSetsPasswordThenLogsIn() {
        NotLoginHome start = launch(NotLoginHome.class, null);
        click(start, R.id.registerTv);
        Register register = follow(Register.class);
        type(register, R.id.phoneEt, "13800138000");
        click(register, R.id.leftTimeTv);
        waitUntil("the code", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The wrong code is chosen so it can never equal the real one: 111111 if the SMS code
        // happens to be 000000, otherwise 000000.
        type(register, R.id.validateCodeEt, "000000".equals(backend.smsCode("13800138000")) ? "111111" : "000000");
        type(register, R.id.passwordEt, "secret1");
        click(register, R.id.regiterBtn);
        // The wrong code is refused with a toast. Typing the code the backend sent then leads to
        // the first profile step and leaves an account for the number.
        waitUntil("the refusal", () -> "校验激活码－验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(register, R.id.validateCodeEt, backend.smsCode("13800138000"));
        click(register, R.id.regiterBtn);
        follow(RegisterStep1.class);
        assertNotNull(backend.store.account("13800138000"));
    }

    @Test
    public void mobileRegistrationRunsAcrossThreeScreens() {
        RegisterMethod method = launch(RegisterMethod.class, null);
        click(method, R.id.registerMobileBtn);
        RegisterMobile mobile = follow(RegisterMobile.class);
        type(mobile, R.id.registerMobileEt, "13900139000");
        click(mobile, R.id.registerMobileBtn);
        RegisterMobileValidateCode check = follow(RegisterMobileValidateCode.class);
        // The code screen is checked against the SMS code the backend recorded for this number.
        type(check, R.id.validateCodeEt, backend.smsCode("13900139000"));
        click(check, R.id.validateCodeCheckBtn);
        RegisterMobilePwd pwd = follow(RegisterMobilePwd.class);
        type(pwd, R.id.validatePwdEt, "secret1");
        type(pwd, R.id.validatePwdConfirmEt, "secret2");
        // Mismatched passwords are refused with a toast and the screen stays; the matching pair
        // then finishes at profile step 1.
        click(pwd, R.id.titlebarRightBtn);
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(pwd, R.id.validatePwdConfirmEt, "secret1");
        click(pwd, R.id.titlebarRightBtn);
        follow(RegisterStep1.class);
        assertNotNull(backend.store.account("13900139000"));
    }

    @Test
    public void mailRegistrationRefusesAWrongCaptcha() {
        RegisterMethod method = launch(RegisterMethod.class, null);
        click(method, R.id.registerUrsBtn);
        RegisterURS urs = follow(RegisterURS.class);
        ImageView captcha = urs.findViewById(R.id.registerUrsValidateCodeIv);
        // The test waits for the captcha image, so the backend has issued the captcha that
        // lastCaptcha() returns later.
        waitUntil("the captcha", () -> captcha.getDrawable() != null);
        type(urs, R.id.registerNameEt, "mia@example.com");
        type(urs, R.id.registerUrsPasswordEt, "secret1");
        type(urs, R.id.registerUrsPasswordConfirmEt, "secret1");
        type(urs, R.id.registerUrsValidateCodeEt, "x");
        click(urs, R.id.titlebarRightBtn);
        // The refusal shows as an alert dialog titled with the captcha error, and no account
        // exists for the address.
        waitUntil("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "验证码错误".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertNull(backend.store.account("mia@example.com"));
        // Typing the captcha the backend issued last lets the same form register the address.
        type(urs, R.id.registerUrsValidateCodeEt, backend.lastCaptcha());
        click(urs, R.id.titlebarRightBtn);
        follow(RegisterStep1.class);
        assertNotNull(backend.store.account("mia@example.com"));
    }
}

/*
 * Drives the profile screens end to end under Robolectric against a stub backend: each test logs
 * in, opens the user centre, edits one section, saves, and then checks both the backend's store
 * and the centre's text. The helpers share state: openCenter sets the logged-in member and the
 * centre view that edit and centerShows read, and openForResult records the intent that back needs
 * to return a sub-screen's result. Most checks poll with waitUntil because loads and saves finish
 * asynchronously; the last test instead waits a fixed second and checks that nothing was sent.
 */
package com.netease.citydate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.citydate.ui.activity.Home;
import com.netease.citydate.ui.activity.Splash;
import com.netease.citydate.ui.activity.album.Album;
import com.netease.citydate.ui.activity.information.EditBasicInfo;
import com.netease.citydate.ui.activity.information.EditDetailInfo;
import com.netease.citydate.ui.activity.information.EditLoveViewPoint;
import com.netease.citydate.ui.activity.information.EditMateQualification;
import com.netease.citydate.ui.activity.information.EditMyFavor;
import com.netease.citydate.ui.activity.information.EditOtherRequest;
import com.netease.citydate.ui.activity.information.EditPersonality;
import com.netease.citydate.ui.activity.information.EditSelfIntro;
import com.netease.citydate.ui.activity.information.MultiChoiceActivity;
import com.netease.citydate.ui.activity.information.UserInfo;
import com.netease.citydate.ui.view.home.favor.UserCenterView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubs.server.Store;

public class ProfileTest extends AppTest {
    Home home;
    long me;
    /**
     * Set by openCenter; every helper that clicks centre rows or reads centre text needs it, so
     * openCenter must run first in each test.
     */
    UserCenterView center;
    /**
     * Intent of the last sub-screen opened by openForResult; back passes it to receiveResult, so
     * each back must follow its own openForResult.
     */
    Intent started;

    /**
     * Reads the logged-in member's stored values straight from the backend, so tests assert what
     * the server holds; a write through it changes server data, which the centre shows only after
     * reloadUserInfo.
     */
    Map<String, String> mine() {
        return backend.store.user(me).f;
    }

    /** Logs in as Amy and opens the profile centre from the menu. */
    void openCenter() {
        // Sex "1" and birth year 1995 are what the basic-info test later expects to see as 女 and
        // 1995-1-1.
        me = backend.createUser("amy@example.com", "secret1", "Amy", "1", 1995);
        backend.store.user(me).greeted = true;
        saveAccount("amy@example.com", "secret1");
        launch(Splash.class, null);
        home = follow(Home.class);
        center = openCentre(home);
    }

    <T extends Activity> T edit(int row, Class<T> type) {
        // Clicks a centre row and returns the screen that the click started.
        center.findViewById(row).performClick();
        return follow(type);
    }

    void save(Activity a) {
        // The right title button submits; the screen finishes only once the save goes through, so
        // isFinishing marks a completed save and a refused input leaves it false.
        a.findViewById(R.id.titlebarRightBtn).performClick();
        waitUntil("saved", a::isFinishing);
    }

    void centerShows(int id, String text) {
        // Matches by substring and keeps polling, since the centre refreshes only after the save
        // reply arrives.
        waitUntil("centre shows " + text, () -> ((TextView) center.findViewById(id)).getText().toString().contains(text));
    }

    static void tap(View v) {
        // Delivers a raw press and release at point (1,1) through dispatchTouchEvent, so touch
        // listeners on the row see the gesture; performClick alone would not reach them.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    static void clickRow(AdapterView<?> list, int position) {
        // Picks the laid-out child by offset from the first visible row, e.g. position 2 with
        // first visible 0 is child 2; if that row has no view yet, one is built from the adapter
        // so the click still carries a view.
        View v = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(v != null ? v : list.getAdapter().getView(position, null, list), position, position);
    }

    <T extends Activity> T openForResult(Activity parent, Class<T> type) {
        // Takes the intent the parent started for a result and launches that screen with it,
        // keeping the intent for back.
        started = shadowOf(parent).getNextStartedActivityForResult().intent;
        return launch(type, started);
    }

    /** Leaves a sub-screen by its back button and hands its result to the screen that started it. */
    void back(Activity parent, Activity child) {
        child.findViewById(R.id.titlebarLeftBtn).performClick();
        // Since the child was launched on its own, its result code and data reach the parent only
        // through this call.
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    @Test
    public void memberProfileShowsWhatTheBackendHoldsRecordsTheVisitAndTakesALike() {
        long bob = backend.createUser("bob@example.com", "pw", "Bob", "0", 1990);
        backend.store.user(bob).f.put("intro", "喜欢旅行");
        backend.store.user(bob).f.put("stature", "180");
        openCenter();
        // The uid extra is passed as a string, hence the concatenation with an empty string.
        Intent i = new Intent(app, UserInfo.class).putExtra("uid", "" + bob).putExtra("isFromRecm", true);
        UserInfo info = launch(UserInfo.class, i);
        waitUntil("profile", () -> texts(info.getWindow().getDecorView()).contains("喜欢旅行"));
        List<String> shown = texts(info.getWindow().getDecorView());
        // Sex "0" shows as 男 and the age is this year minus 1990; the doubled comma is an empty
        // part of the summary.
        assertTrue(shown.toString(), shown.contains("Bob") && shown.toString().contains("男，" + (Calendar.getInstance().get(Calendar.YEAR) - 1990) + "岁，，180CM"));
        // Visits and likes are keyed "viewer>viewed", so this proves opening the profile recorded
        // a visit.
        assertTrue(backend.store.visits.containsKey(me + ">" + bob));

        info.findViewById(R.id.favorBtn).performClick();
        // The like button turns disabled once the like is accepted, which is what the wait polls
        // for.
        waitUntil("liked", () -> !info.findViewById(R.id.favorBtn).isEnabled());
        assertTrue(backend.store.likes.containsKey(me + ">" + bob));
        assertEquals("已喜欢TA", ShadowToast.getTextOfLatestToast());

        ((AdapterView<?>) info.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        Album album = follow(Album.class);
        // Tapping the first list item opens the album, which shows one photo and no delete button.
        assertEquals("1/1", ((TextView) album.findViewById(R.id.indexTv)).getText().toString());
        assertEquals(View.GONE, album.findViewById(R.id.deleteBtn).getVisibility());
    }

    @Test
    public void basicInfoSavesNickAndHeightKeepsTheAreaAndTheCentreShowsThem() {
        openCenter();
        // Area codes and marriage are written to the store behind the app's back; reloadUserInfo
        // makes the centre fetch them, and they must come back unchanged from a save that never
        // touched them.
        mine().putAll(Map.of("province", "19", "city", "1", "district", "440305", "marriage", "1"));
        center.reloadUserInfo();
        centerShows(R.id.userCenterBasicTv, "，广东，");
        EditBasicInfo basic = edit(R.id.userCenterBasicRL, EditBasicInfo.class);
        assertEquals("广东-深圳市-南山区", ((TextView) basic.findViewById(R.id.locationRL).findViewById(R.id.tv)).getText().toString());
        ((EditText) basic.findViewById(R.id.nickEt)).setText("小雨");
        tap(basic.findViewById(R.id.statureRL));
        // The height dialog lists values from 120, so item 165 - 120 = 45 is 165 cm.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(165 - 120);
        tap(basic.findViewById(R.id.aimRL));
        // Item 2 is saved below as aim "3", one more than the index.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        save(basic);
        assertEquals("更新基本信息成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("小雨", mine().get("nick"));
        assertEquals("165", mine().get("stature"));
        assertEquals("1", mine().get("sex"));
        assertEquals("3", mine().get("aim"));
        assertEquals(List.of("19", "1", "440305"), List.of(mine().get("province"), mine().get("city"), mine().get("district")));
        // The summary joins nick, sex, birth date, province and height with full-width commas, and
        // ends with the aim code.
        centerShows(R.id.userCenterBasicTv, "小雨，女，1995-1-1，广东，165CM，");
        String basicText = ((TextView) center.findViewById(R.id.userCenterBasicTv)).getText().toString();
        assertTrue(basicText, basicText.endsWith("，3"));
    }

    @Test
    public void selfIntroSavesAndTheCentreShowsIt() {
        openCenter();
        EditSelfIntro intro = edit(R.id.userCenterIntroRL, EditSelfIntro.class);
        ((EditText) intro.findViewById(R.id.editSelfIntroEt)).setText("爱读书，也爱旅行");
        save(intro);
        assertEquals("爱读书，也爱旅行", mine().get("intro"));
        centerShows(R.id.userCenterIntroTv, "爱读书，也爱旅行");
    }

    @Test
    public void personalityTicksAreSavedAndTheCentreShowsTheirLabels() {
        openCenter();
        EditPersonality edit = edit(R.id.userCenterPersonalityRL, EditPersonality.class);
        AdapterView<?> list = edit.findViewById(R.id.multiChoiceLv);
        // Rows 1 and 2 are saved as codes 32 and 33, and the centre shows each code's label
        // followed by a semicolon.
        clickRow(list, 1);
        clickRow(list, 2);
        save(edit);
        assertEquals(Set.of("32", "33"), Set.copyOf(backend.store.user(me).lists.get("personality")));
        centerShows(R.id.userCenterPersonalityTv, "博爱，乐于助人，感情直接;");
        centerShows(R.id.userCenterPersonalityTv, "事业至上，看重成就和影响力;");
    }

    @Test
    public void loveViewpointChosenInTheMultiChoiceScreenIsSaved() {
        openCenter();
        EditLoveViewPoint edit = edit(R.id.userCenterLoveViewPointRL, EditLoveViewPoint.class);
        tap(edit.findViewById(R.id.loveViewpointRL));
        // The viewpoint row starts the multi-choice screen for a result; the test launches it and
        // returns the choice with back.
        MultiChoiceActivity choice = openForResult(edit, MultiChoiceActivity.class);
        clickRow(choice.findViewById(R.id.multiChoiceLv), 0);
        back(edit, choice);
        // The chosen label shows on the edit screen before anything is saved.
        assertEquals("不在乎天长地久，只在乎曾经拥有", ((TextView) edit.findViewById(R.id.loveViewpointTv)).getText().toString());
        save(edit);
        assertEquals(List.of("1"), backend.store.user(me).lists.get("loveViewpoint"));
        centerShows(R.id.userCenterLoveViewPointTv, "不在乎天长地久，只在乎曾经拥有");
    }

    @Test
    public void detailsPickedFromTheirListsAreSavedAndTheCentreShowsThem() {
        openCenter();
        EditDetailInfo detail = edit(R.id.userCenterDetailRL, EditDetailInfo.class);
        String[] fields = {"area", "zodiac", "constellation", "physique", "bloodType", "companyType", "smoke", "drink", "folk", "vehicle"};
        int[] rows = {R.id.areaRL, R.id.zodiacRL, R.id.constellationRL, R.id.physiqueRL, R.id.bloodTypeRL, R.id.companyTypeRL,
                R.id.smokeRL, R.id.drinkRL, R.id.folkRL, R.id.vehicleRL};
        // Each single-choice row opens a dialog; item 1 is saved as "1" for every one of these
        // fields.
        for (int row : rows) {
            tap(detail.findViewById(row));
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        }
        tap(detail.findViewById(R.id.languageRL));
        AlertDialog languages = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(languages).clickOnItem(0);
        // The language dialog is multi-choice and stays open while items 0 and 2 are ticked.
        shadowOf(languages).clickOnItem(2);
        // the code gives the confirm button a blank label, which hides it; it is pressed all the same
        languages.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs work the confirm click posted to the main thread, so the ticked languages are in
        // place before saving.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) detail.findViewById(R.id.schoolEt)).setText("北大");
        save(detail);
        for (String f : fields) assertEquals(f, "1", mine().get(f));
        assertEquals("北大", mine().get("school"));
        assertEquals(Set.of("0", "2"), Set.copyOf(backend.store.user(me).lists.get("language")));
        // Codes appear as stored except the smoke value, which gets a suffix, with the school text
        // among them.
        centerShows(R.id.userCenterDetailTv, "1，1，1，1，1吸烟，1，北大，1");
        detail = edit(R.id.userCenterDetailRL, EditDetailInfo.class);
        // Reopening checks that the saved vehicle code 1 is turned back into its label.
        assertEquals("自驾车-经济型", ((TextView) detail.findViewById(R.id.vehicleRL).findViewById(R.id.tv)).getText().toString());
    }

    @Test
    public void favouritesPickedAreSavedWithTheOtherListsKeptAndTheCentreShowsThem() {
        openCenter();
        Store.User u = backend.store.user(me);
        // Lists this screen does not edit are put in first, so the save can be checked to leave
        // them alone.
        u.lists.put("personality", List.of("37"));
        u.lists.put("marriageViewpoint", List.of("4"));
        center.reloadUserInfo();
        centerShows(R.id.userCenterLoveViewPointTv, "爱情一定要以结婚为目标");
        EditMyFavor favor = edit(R.id.userCenterMyFavorRL, EditMyFavor.class);
        tap(favor.findViewById(R.id.hobbyRL));
        MultiChoiceActivity choice = openForResult(favor, MultiChoiceActivity.class);
        AdapterView<?> list = choice.findViewById(R.id.multiChoiceLv);
        // 19 hobby options; row 1 saves as code 14, and the first place row as 17.
        assertEquals(19, list.getAdapter().getCount());
        clickRow(list, 1);
        back(favor, choice);
        tap(favor.findViewById(R.id.favorPlaceRL));
        choice = openForResult(favor, MultiChoiceActivity.class);
        clickRow(choice.findViewById(R.id.multiChoiceLv), 0);
        back(favor, choice);
        // The place row shows the raw code, not a label.
        assertEquals("17", ((TextView) favor.findViewById(R.id.favorPlaceTv)).getText().toString());
        save(favor);
        assertEquals("更新个人喜好成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("14"), u.lists.get("hobby"));
        assertEquals(List.of("17"), u.lists.get("favorPlace"));
        assertEquals(List.of("37"), u.lists.get("personality"));
        assertEquals(List.of("4"), u.lists.get("marriageViewpoint"));
        centerShows(R.id.userCenterMyFavorTv, "14\n17");
        centerShows(R.id.userCenterPersonalityTv, "性格外向乐观，自由自在;");
    }

    @Test
    public void mateQualificationSavesTheAgeRangeAndOtherRequest() {
        openCenter();
        EditMateQualification edit = edit(R.id.userCenterConditionRL, EditMateQualification.class);
        tap(edit.findViewById(R.id.ageRL));
        AlertDialog range = ShadowAlertDialog.getLatestAlertDialog();
        // Start ages count from 18 and end ages from 26, so indices 7 and 4 pick 25 and 30.
        clickRow(range.findViewById(R.id.beginListview), 25 - 18);
        clickRow(range.findViewById(R.id.endListview), 30 - 26);
        range.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        tap(edit.findViewById(R.id.otherRequestRL));
        EditOtherRequest other = openForResult(edit, EditOtherRequest.class);
        ((EditText) other.findViewById(R.id.editOtherRequestEt)).setText("不吸烟");
        back(edit, other);
        // Both picks show on the edit screen before it is saved.
        assertTrue(texts(edit.getWindow().getDecorView()).containsAll(List.of("25-30", "不吸烟")));
        save(edit);
        assertEquals("25", mine().get("embracerAgeBegin"));
        assertEquals("30", mine().get("embracerAgeEnd"));
        assertEquals("不吸烟", mine().get("favorEmbracer"));
        centerShows(R.id.userCenterConditionTv, "25岁-30岁的");
    }

    @Test
    public void emptyOrOverLongInputGetsTheCodesMessageAndIsNotSent() {
        openCenter();
        mine().put("school", "南开");
        center.reloadUserInfo();
        centerShows(R.id.userCenterDetailTv, "南开");

        // details: a choice left empty stops the save with the screen's message
        EditDetailInfo detail = edit(R.id.userCenterDetailRL, EditDetailInfo.class);
        EditText school = detail.findViewById(R.id.schoolEt);
        assertEquals("南开", school.getText().toString());
        school.setText("北大");
        // Later toast counts are compared with this baseline, since earlier steps already showed
        // toasts.
        int toasts = ShadowToast.shownToastCount();
        detail.findViewById(R.id.titlebarRightBtn).performClick();
        // Only the school was filled, so the save stops at an empty choice with one toast and
        // sends nothing.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());

        // basic info: an empty nick is refused; emoji are filtered out; over 12 characters are cut with a message
        EditBasicInfo basic = edit(R.id.userCenterBasicRL, EditBasicInfo.class);
        EditText nick = basic.findViewById(R.id.nickEt);
        nick.setText("");
        basic.findViewById(R.id.titlebarRightBtn).performClick();
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        nick.setText("小雨");
        nick.setSelection(1);
        // Inserts one emoji as a surrogate pair between the two characters; the field's filter
        // drops it and the text stays unchanged.
        nick.getText().insert(1, "\uD83D\uDE00");
        assertEquals("小雨", nick.getText().toString());
        // 13 characters: the field keeps the first 12 and shows its message.
        nick.setText("一二三四五六七八九十甲乙丙");
        assertEquals("昵称不能超过12个字符喔~~", ShadowToast.getTextOfLatestToast());
        assertEquals("一二三四五六七八九十甲乙", nick.getText().toString());

        // introduction: over 400 characters is cut back to 400
        EditSelfIntro intro = edit(R.id.userCenterIntroRL, EditSelfIntro.class);
        EditText text = intro.findViewById(R.id.editSelfIntroEt);
        // 401 copies of one character, built by replacing every slot of a zero-filled array.
        text.setText(new String(new char[401]).replace('\0', '好'));
        assertEquals("自我介绍不能超过400字喔~~", ShadowToast.getTextOfLatestToast());
        assertEquals(400, text.length());
        // The counter shows the characters left, so it reads 0 at the 400 limit.
        assertEquals("0", ((TextView) intro.findViewById(R.id.textCountTv)).getText().toString());

        // a sent request would close its screen when the reply comes
        long t = System.currentTimeMillis();
        // A fixed wait rather than a condition, because the check is that nothing happens.
        waitUntil("requests settle", () -> System.currentTimeMillis() > t + 1000);
        assertFalse(detail.isFinishing() || basic.isFinishing() || intro.isFinishing());
        // The store still holds the earlier values, so none of the three refused saves reached the
        // backend.
        assertEquals("南开", mine().get("school"));
        assertEquals("Amy", mine().get("nick"));
    }
}

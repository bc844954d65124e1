/*
 * Tests member search and Home's visitor and like lists. Members are created directly in the stub
 * backend, some also updating their own profile through a call made as that member. Amy then signs
 * in through the splash screen, and the tests drive the search form, the result list and Home's
 * visitor and favor panels. Result lists are compared as sets of nicks, so their order is not
 * checked. The amy field holds Amy's uid, from which the delete test derives the other members'
 * uids.
 */
package com.netease.citydate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.citydate.ui.activity.Home;
import com.netease.citydate.ui.activity.Splash;
import com.netease.citydate.ui.activity.information.UserInfo;
import com.netease.citydate.ui.activity.search.SearchList;
import com.netease.citydate.ui.activity.search.SearchRequest;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import stubs.server.Member;

public class SearchAndVisitsTest extends AppTest {
    /**
     * The current calendar year, used to turn an age into a birth year.
     */
    static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);
    long amy;

    Home loginAmy() {
        // Amy's credentials are saved before the splash screen starts, so it signs her in and
        // leads to Home.
        saveAccount("amy@example.com", "secret1");
        launch(Splash.class, null);
        return follow(Home.class);
    }

    /** A member who set their area and aim (codes) through their own app. */
    long member(String nick, String sex, int age, String province, String city) throws Exception {
        // The birth year is YEAR minus the age, so a member aged 30 is born YEAR - 30. The member
        // then sets province, city and aim "0" through a call made as that member.
        long uid = backend.createUser(nick + "@example.com", "secret9", nick, sex, YEAR - age);
        Member.call(backend, uid, "app/updateuserbase.do", "province", province, "city", city, "aim", "0");
        return uid;
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void ok(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the row's option dialog and clicks the item at the given position rather than by
     * label.
     */
    static void pick(View row, int item) {
        row.performClick();
        shadowOf(dialog()).clickOnItem(item);
    }

    /**
     * Builds a fresh view for every adapter position, with no recycled view, so rows that are not
     * on screen are read too; duplicate nicks collapse in the set.
     */
    static Set<String> nicks(ListView list, int id) {
        Set<String> out = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        return out;
    }

    static void pullUp(View v) {
        // Sends a synthetic upward drag, all with the same timestamp: a down at y 400, forty moves
        // every 10 pixels from 390 to 0, and an up at 0.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
        for (int y = 390; y >= 0; y -= 10) v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 0, 0));
    }

    @Test
    public void searchBySexAgeAndAreaListsExactlyTheMatchesAndPages() throws Exception {
        amy = backend.createUser("amy@example.com", "secret1", "Amy", "1", 1995);
        Set<String> expected = new HashSet<>();
        for (int i = 0; i < 33; i++) {
            // Ages 26 + i % 10 run from 26 to 35, inside the searched 25-35, and all 33 members
            // share province 10 and city 1.
            member("M" + i, "0", 26 + i % 10, "10", "1");
            expected.add("M" + i);
        }
        // Each of these members misses one criterion, so none may be listed: Old by age 50, Far by
        // city 0, Eve by sex 1, which is Amy's own.
        member("Old", "0", 50, "10", "1");
        member("Far", "0", 30, "10", "0");
        member("Eve", "1", 30, "10", "1");
        Home home = loginAmy();
        home.findViewById(R.id.searchBtn).performClick();
        SearchRequest search = follow(SearchRequest.class);
        pick(search.findViewById(R.id.sexRL), 0);
        pick(search.findViewById(R.id.aimRL), 0);
        pick(search.findViewById(R.id.marriageRL), 0);
        search.findViewById(R.id.ageRL).performClick();
        // List positions are the wanted age minus the list's first age: 25 − 18 = 7 in the start
        // list and 35 − 26 = 9 in the end list, which the text check below confirms as 25-35.
        AlertDialog d = dialog();
        ((ListView) d.findViewById(R.id.beginListview)).performItemClick(null, 25 - 18, 0);
        ((ListView) d.findViewById(R.id.endListview)).performItemClick(null, 35 - 26, 0);
        ok(d);
        search.findViewById(R.id.locationRL).performClick();
        // Province position 4 and city position 1 give 江苏-苏州市, as the assertion below shows.
        d = dialog();
        ((ListView) d.findViewById(R.id.provinceListview)).performItemClick(null, 4, 0);
        ((ListView) d.findViewById(R.id.cityListview)).performItemClick(null, 1, 0);
        ok(d);
        assertEquals("25-35", ((TextView) search.findViewById(R.id.ageRL).findViewById(R.id.tv)).getText().toString());
        assertEquals("江苏-苏州市", ((TextView) search.findViewById(R.id.locationRL).findViewById(R.id.tv)).getText().toString());

        search.findViewById(R.id.titlebarRightBtn).performClick();
        SearchList list = follow(SearchList.class);
        ListView rows = list.findViewById(R.id.searchListView);
        // The first page shows 32 of the 33 matches; selecting the last row and pulling up loads
        // the remaining one.
        assertEquals(32, rows.getAdapter().getCount());
        rows.setSelection(31);
        shadowOf(Looper.getMainLooper()).idle();
        pullUp(list.findViewById(R.id.main_pull_refresh_view));
        waitUntil("next page", () -> rows.getAdapter().getCount() == 33);
        assertEquals(expected, nicks(rows, R.id.nickTV));

        // back on Home, the nearest tab follows the searched city, though the search kept a district from elsewhere
        ListView near = ((ViewPager) home.findViewById(R.id.viewpager)).getChildAt(0).findViewById(R.id.recommendListview);
        // Pulling Home's nearest tab down reloads it; it must list members, and Far from the other
        // city must not be among them.
        HomeTestBase.drag(home, near, 400);
        waitUntil("members of the searched city", () -> !HomeTestBase.rows(near).isEmpty());
        assertFalse(HomeTestBase.rows(near).contains("Far"));
    }

    @Test
    public void memberIdFindsThatMemberAndAnUnknownIdIsReported() throws Exception {
        amy = backend.createUser("amy@example.com", "secret1", "Amy", "1", 1995);
        long bob = backend.createUser("bob@example.com", "secret2", "Bob", "0", 1990);
        loginAmy();
        SearchRequest search = launch(SearchRequest.class, null);
        search.findViewById(R.id.title_id_Tv).performClick();
        ((EditText) search.findViewById(R.id.memberIdEt)).setText("" + bob);
        search.findViewById(R.id.titlebarRightBtn).performClick();
        Intent[] shown = new Intent[1];
        // A lambda cannot assign a local, so each check stores the next started intent in the
        // one-element array; the wait ends on a started UserInfo.
        waitUntil("profile", () -> (shown[0] = nextStarted()) != null && shown[0].getComponent().getClassName().equals(UserInfo.class.getName()));
        assertEquals("" + bob, shown[0].getExtras().getString("uid"));

        ((EditText) search.findViewById(R.id.memberIdEt)).setText("" + (bob + 100));
        // An id 100 above Bob's belongs to nobody here, so the search must show a not-found toast
        // and open nothing.
        search.findViewById(R.id.titlebarRightBtn).performClick();
        waitUntil("not found", () -> "很抱歉，没有找到这位用户。".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, nextStarted());
    }

    /** Bob visits and likes Amy; Amy visits and likes Carl. */
    Home visitsAndLikes() throws Exception {
        amy = backend.createUser("amy@example.com", "secret1", "Amy", "1", 1995);
        long bob = backend.createUser("bob@example.com", "secret2", "Bob", "0", 1990);
        long carl = backend.createUser("carl@example.com", "secret3", "Carl", "0", 1988);
        // Each call is made as the given member: appuserinfo.do views a profile and likeuser.do
        // likes that member.
        Member.call(backend, bob, "app/appuserinfo.do", "uid", "" + amy);
        Member.call(backend, bob, "app/likeuser.do", "id", "" + amy);
        Member.call(backend, amy, "app/appuserinfo.do", "uid", "" + carl);
        Member.call(backend, amy, "app/likeuser.do", "id", "" + carl);
        return loginAmy();
    }

    /** The nicks of the rows a list shows. */
    static Set<String> shown(ListView list) {
        Set<String> out = new HashSet<>();
        // Only rows currently laid out as children are read, unlike in nicks, and here the nick
        // view id is nickTv.
        for (int i = 0; i < list.getChildCount(); i++) out.add(((TextView) list.getChildAt(i).findViewById(R.id.nickTv)).getText().toString());
        return out;
    }

    static ListView listed(Home home, int listId, String nick) {
        // The wait checks both that the panel's list exists and that it has an adapter before
        // anything is read from it.
        waitUntil("list " + nick, () -> home.findViewById(listId) != null && ((ListView) home.findViewById(listId)).getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the panel sizes its list a second after the first rows
        // The list must show exactly this one nick.
        waitUntil(nick + " listed", () -> shown(home.findViewById(listId)).equals(Set.of(nick)));
        return home.findViewById(listId);
    }

    @Test
    public void visitsAndLikesOfAnotherMemberShowInTheRightLists() throws Exception {
        Home home = visitsAndLikes();
        home.findViewById(R.id.visitorView).performClick();
        listed(home, R.id.visitMeListview, "Bob");
        home.findViewById(R.id.myVisitTv).performClick();
        listed(home, R.id.myVisitListview, "Carl");
        home.findViewById(R.id.favorView).performClick();
        listed(home, R.id.likeMeListview, "Bob");
        home.findViewById(R.id.myLikeTv).performClick();
        listed(home, R.id.myLikeListview, "Carl");
    }

    @Test
    public void deletedVisitorAndLikeAreGoneOnTheBackendAndInTheList() throws Exception {
        Home home = visitsAndLikes();
        home.findViewById(R.id.visitorView).performClick();
        ListView visitors = listed(home, R.id.visitMeListview, "Bob");
        // The long-click listener is called directly for position 0 with no row view, and the
        // custom dialog's right button confirms.
        visitors.getOnItemLongClickListener().onItemLongClick(visitors, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_right).performClick();
        waitUntil("visitor deleted", () -> shown(visitors).isEmpty());
        // Bob's uid is taken as amy + 1 because he is created right after Amy. A deleted visit
        // stays in the store with hidden set.
        assertTrue(backend.store.visits.get((amy + 1) + ">" + amy).hidden);

        home.findViewById(R.id.favorView).performClick();
        listed(home, R.id.likeMeListview, "Bob");
        home.findViewById(R.id.myLikeTv).performClick();
        ListView likes = listed(home, R.id.myLikeListview, "Carl");
        likes.getOnItemLongClickListener().onItemLongClick(likes, null, 0, 0);
        // Deleting a like is confirmed through an alert dialog's positive button, not the custom
        // dialog used for visitors.
        ok(dialog());
        waitUntil("like deleted", () -> shown(likes).isEmpty());
        // A deleted like is removed from the store; Carl's uid is amy + 2.
        assertEquals(null, backend.store.likes.get(amy + ">" + (amy + 2)));
    }
}

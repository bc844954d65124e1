/*
 * Tests the recommendation panels on Home: the three sorted tabs with paging and pull-to-refresh,
 * the older single recommendation list with its like, message and photo buttons, and the
 * promoted-apps list. Each test seeds members or apps into the stub backend's store, starts Home
 * and waits for rows to appear. It then compares the listed nicks or the started intents with what
 * the seeded data should give. amy(), member(), start(), rows() and drag() are helpers from
 * HomeTestBase.
 */
package com.netease.citydate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.netease.citydate.prefs.PreferenceData;
import com.netease.citydate.ui.activity.Home;
import com.netease.citydate.ui.activity.album.Album;
import com.netease.citydate.ui.activity.information.UserInfo;
import com.netease.citydate.ui.view.home.HomeHorizontalListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import stubs.server.Store;

public class RecommendTest extends HomeTestBase {

    /**
     * Returns the recommendation list inside the pager's i-th child view. The tests pass 0 for
     * nearest, 1 for newest and 2 for hot, matching the tab title they click before reading it.
     */
    private static ListView tab(Home home, int i) {
        ViewPager pager = home.findViewById(R.id.viewpager);
        return pager.getChildAt(i).findViewById(R.id.recommendListview);
    }

    @Test
    public void eachTabListsTheMembersOfItsSortAndPagesOn() {
        amy();
        Store.User me = backend.store.user(amy);
        me.lat = 39.9;
        me.lon = 116.4;
        me.locTime = System.currentTimeMillis();
        List<String> nearest = new ArrayList<>(), newest = new ArrayList<>(), hot = new ArrayList<>();
        // The array is sized 17 so uids can be indexed by member number 1 to 16; slot 0 stays
        // unused.
        long[] uids = new long[17];
        for (int i = 1; i <= 16; i++) {
            String nick = String.format("M%02d", i);
            uids[i] = member(nick, "0");
            Store.User u = backend.store.user(uids[i]);
            // Each member is created one second after the previous one, so the newest tab should
            // list M16 first and M01 last, which is the order newest.add(0, …) builds.
            u.created = me.locTime + i * 1000;
            // Because 5 and 16 share no factor, i * 5 % 16 gives each member a distinct offset of
            // 0 to 15 hundredths of a degree north of Amy. For example, M16 gets 0 (80 % 16), M13
            // gets 1 and M03 gets 15, so M16 is nearest and M03 farthest.
            u.lat = 39.9 + (i * 5 % 16) * 0.01;
            u.lon = 116.4;
            u.locTime = me.locTime;
            nearest.add(nick);
            newest.add(0, nick);
            hot.add(nick);
        }
        // Sorts by the same offset used for the latitudes, giving M16, M13, M10, M07, M04, M01 and
        // so on up to M03 as the expected nearest order.
        nearest.sort(Comparator.comparingInt(n -> Integer.parseInt(n.substring(1)) * 5 % 16));
        // M05 appears in two relate calls with true and M09 in one with false. The hot tab is
        // expected to put M05 then M09 first, with the rest in creation order.
        backend.relate(true, uids[1], uids[5]);
        backend.relate(true, uids[2], uids[5]);
        backend.relate(false, uids[1], uids[9]);
        hot.removeAll(List.of("M05", "M09"));
        hot.addAll(0, List.of("M05", "M09"));
        Home home = start();
        ListView near = tab(home, 0);
        waitUntil("nearest", () -> rows(near).size() > 0);
        // The first page holds 15 rows, so only M03, the farthest member, is missing until the
        // next page loads.
        assertEquals(nearest.subList(0, 15), rows(near));
        // scrolled to the end, Amy pulls up for the next page
        near.setSelection(14);
        // Idling the looper lets the selection of row 14, the last one loaded, take effect, so the
        // list sits at its end before the upward drag.
        shadowOf(Looper.getMainLooper()).idle();
        drag(home, near, -400);
        // The second page brings exactly one more row, making 16.
        waitUntil("page 2", () -> rows(near).size() == 16);
        assertEquals(nearest, rows(near));
        // Each tab's list is awaited on its own after its title is clicked, before its first 15
        // nicks are compared.
        home.findViewById(R.id.title_new_Tv).performClick();
        waitUntil("newest", () -> rows(tab(home, 1)).size() > 0);
        assertEquals(newest.subList(0, 15), rows(tab(home, 1)));
        home.findViewById(R.id.title_hot_Tv).performClick();
        waitUntil("hot", () -> rows(tab(home, 2)).size() > 0);
        assertEquals(hot.subList(0, 15), rows(tab(home, 2)));
    }

    @Test
    public void pullToRefreshBringsAMemberAddedMeanwhile() {
        amy();
        member("Bob", "0");
        Home home = start();
        ListView near = tab(home, 0);
        // Bob is the only other member, so the first load must show just him.
        waitUntil("Bob", () -> rows(near).equals(List.of("Bob")));
        long carl = member("Carl", "0");
        // A positive drag pulls the list down to refresh. Carl was added after the first load and
        // must then appear above Bob.
        drag(home, near, 400);
        waitUntil("Carl", () -> rows(near).equals(List.of("Carl", "Bob")));
        // a tap opens the member's profile
        near.performItemClick(near.getChildAt(0), 0, 0);
        // The uid extra carries the member's id as a string, so it is compared with "" + carl.
        Intent profile = nextStarted();
        assertEquals(UserInfo.class.getName(), profile.getComponent().getClassName());
        assertEquals("" + carl, profile.getStringExtra("uid"));
    }

    @Test
    public void aLikeIsStoredAndShowsAsLiked() {
        amy();
        long bob = member("Bob", "0");
        Home home = start();
        // Switches Home to the older recommendation panel; its list is then found by id on the
        // whole Home window.
        menu(home, "recommendOldView");
        ListView list = home.findViewById(R.id.recommendListview);
        waitUntil("Bob", () -> rows(list).equals(List.of("Bob")));
        View row = list.getChildAt(0);
        row.findViewById(R.id.favorBtn).performClick();
        // The stored like is keyed "liker>liked", here Amy's uid then Bob's.
        waitUntil("like stored", () -> backend.store.likes.containsKey(amy + ">" + bob));
        // The button's background is read back through the shadow drawable's resource id, which
        // must become btn_love_send.
        waitUntil("liked", () -> shadowOf(list.getChildAt(0).findViewById(R.id.favorBtn).getBackground()).getCreatedFromResId() == R.drawable.btn_love_send);
        // Liking the same member again only shows a toast saying a like was already sent.
        list.getChildAt(0).findViewById(R.id.favorBtn).performClick();
        assertEquals("您已经发送过好感", ShadowToast.getTextOfLatestToast());
        // the row also leads to a word for Bob and to his photos
        list.getChildAt(0).findViewById(R.id.leavewordBtn).performClick();
        // The message screen receives the other member's id as a long extra named opponentid.
        assertEquals(bob, nextStarted().getLongExtra("opponentid", 0));
        HomeHorizontalListView photos = list.getChildAt(0).findViewById(R.id.listview);
        // Tapping the first photo in the row's horizontal strip opens the album screen.
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        assertEquals(Album.class.getName(), nextStarted().getComponent().getClassName());
    }

    /**
     * Builds one promoted-app record in the form the backend store holds it. The digest is the
     * name plus a fixed suffix, the icon URL is empty, and the download URL is derived from the
     * package name; Map.of makes the map immutable.
     */
    private static Map<String, String> app(String name, String pkg) {
        return Map.of("appname", name, "digest", name + "简介", "iconurl", "", "identifier", pkg,
                "targeturl", "http://app.example/" + pkg + ".apk");
    }

    @Test
    public void promotedAppsOpenWhenInstalledElseTheirDownloadPage() {
        backend.store.apps.add(app("阅读", "com.example.reader"));
        backend.store.apps.add(app("音乐", "com.example.music"));
        // Only the reader package is installed. It has a launcher activity registered for a
        // main/launcher intent limited to its package, so the app can resolve and start it; the
        // music package stays uninstalled.
        PackageInfo reader = new PackageInfo();
        reader.packageName = "com.example.reader";
        reader.applicationInfo = new ApplicationInfo();
        reader.applicationInfo.packageName = reader.packageName;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(reader);
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = new ActivityInfo();
        main.activityInfo.packageName = reader.packageName;
        main.activityInfo.name = "com.example.reader.Main";
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(reader.packageName), main);
        Home home = login();
        menu(home, "promoteAppView");
        ListView list = home.findViewById(R.id.promoteAppListview);
        waitUntil("apps", () -> list.getChildCount() == 2);
        // A row's texts come in the order button label, app name, digest.
        assertEquals(List.of("前往", "阅读", "阅读简介"), texts(list.getChildAt(0)));
        list.getChildAt(0).findViewById(R.id.promoteAppBtn).performClick();
        // For the installed package, the button starts its launcher activity.
        assertEquals("com.example.reader.Main", nextStarted().getComponent().getClassName());
        list.getChildAt(1).findViewById(R.id.promoteAppBtn).performClick();
        Intent download = nextStarted();
        // For a package that is not installed, the button opens its target URL with a view intent
        // instead.
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://app.example/com.example.music.apk", download.getDataString());
        // an hour after the list was loaded, coming back to Home reloads it
        backend.store.apps.add(app("相机", "com.example.camera"));
        // 3,700,000 ms is 61 minutes 40 seconds, just past one hour, so the saved load time counts
        // as older than an hour.
        PreferenceData.putLong("LAST_UPDATE_PROMOTE_APP_TIMESTAMP", System.currentTimeMillis() - 3700000L);
        // Driving Home through pause, stop, restart, start and resume imitates leaving and
        // returning, which must reload the list with the third app.
        controller.pause().stop().restart().start().resume();
        waitUntil("reloaded", () -> list.getAdapter().getCount() == 3);
    }
}

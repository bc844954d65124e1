/*
 * Runs the app's image and permission plumbing against the test backend under Robolectric. The
 * first test loads a backend photo through BitmapLoader, checks that the result reaches the memory
 * and disk caches, and checks that a second request is answered from the cache. The other two
 * tests share feedback() and tapAddAndPickAlbum(): they log Amy in through Splash, open the
 * feedback panel on Home, and tap the gallery's add tile. One test grants storage and fills the
 * gallery through the picker. The other denies storage and checks the dialog the app shows
 * instead.
 */
package com.netease.citydate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.citydate.ui.activity.Home;
import com.netease.citydate.ui.activity.Splash;
import com.netease.citydate.ui.bitmap.BitmapDiskLruCache;
import com.netease.citydate.ui.bitmap.BitmapLoader;
import com.netease.citydate.ui.bitmap.BitmapMemoryLruCache;
import com.netease.citydate.ui.bitmap.BitmapSource;
import com.netease.citydate.ui.bitmap.BitmapThreadPool;
import com.netease.citydate.ui.util.glide.GlideApp;
import com.netease.citydate.ui.view.recyclerview.HeaderFooterAdapter;
import com.netease.citydate.util.PermissionUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/** The real libraries under the app: its bitmap caches, Glide with the app's module, RecyclerView rows, permissions. */
public class LibrariesTest extends AppTest {

    /**
     * Builds the address the backend serves a user's portrait from, using the stored portrait id:
     * an id of 12 gives backend.url() + "photo/12.jpg". The user must already exist in
     * backend.store.
     */
    private String photoUrl(long uid) {
        return backend.url() + "photo/" + backend.store.user(uid).portrait + ".jpg";
    }

    @Test
    public void bitmapLoaderFetchesIntoBothCachesThenAnswersFromCache() {
        String url = photoUrl(backend.createUser("bea@example.com", "secret1", "Bea", "1", 1994));
        ImageView view = new ImageView(app);
        // the loader hands results to views on screen
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(view);
        Bitmap placeholder = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        List<Object[]> got = new ArrayList<>();
        // The callback records view, bitmap and source on every call, in order, so got.get(1)
        // below is the second delivery.
        BitmapLoader.getInstance().loadBitmap(url, view, placeholder, (v, b, source) -> got.add(new Object[]{v, b, source}));
        waitUntil("the download", () -> got.size() == 1);
        assertSame(view, got.get(0)[0]);
        assertEquals(BitmapSource.web, got.get(0)[2]);
        // 300 wide here and 400 tall for the disk copy are the size of the image the backend
        // serves for this portrait.
        assertEquals(300, ((Bitmap) got.get(0)[1]).getWidth());
        // Same instance, not an equal copy: the memory cache keeps the very bitmap handed to the
        // callback.
        assertSame(got.get(0)[1], BitmapMemoryLruCache.getInstance().getBitmap(url));
        // The disk copy is polled rather than asserted at once, since it may be written after the
        // callback has run.
        waitUntil("the disk copy", () -> BitmapDiskLruCache.getInstance().getBitmap(url) != null);
        assertEquals(400, BitmapDiskLruCache.getInstance().getBitmap(url).getHeight());

        BitmapLoader.getInstance().loadBitmap(url, view, placeholder, (v, b, source) -> got.add(new Object[]{v, b, source}));
        // Read without waiting, so a cache hit must invoke the callback before loadBitmap returns.
        assertEquals(BitmapSource.cache, got.get(1)[2]);

        // an address with no image behind it: nothing is cached and the callback never comes
        String missing = backend.url() + "photo/999999.jpg";
        ThreadPoolExecutor pool = (ThreadPoolExecutor) BitmapThreadPool.getExecutor();
        // Snapshot taken before the request is queued, so only tasks finishing after it raise the
        // count.
        long done = pool.getCompletedTaskCount();
        BitmapLoader.getInstance().loadBitmap(missing, new ImageView(app), placeholder, (v, b, source) -> got.add(null));
        // A failed fetch never calls back, so the pool's completed-task count is the only signal
        // that the attempt has ended.
        waitUntil("the failed download", () -> pool.getCompletedTaskCount() > done);
        // Still the two earlier deliveries; the null entry this callback would add never arrives.
        assertEquals(2, got.size());
        assertNull(BitmapMemoryLruCache.getInstance().getBitmap(missing));
    }

    /** Opens the feedback panel from the menu of a logged-in Home. */
    private Home feedback() {
        backend.createUser("amy@example.com", "secret1", "Amy", "1", 1995);
        saveAccount("amy@example.com", "secret1");
        launch(Splash.class, null);
        Home home = follow(Home.class);
        // Storage is reported as mounted before the panel opens, so any storage check made on
        // opening sees it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        home.findViewById(R.id.opinionFeedbackView).performClick();
        // The panel is built after the click returns; the gallery view exists only once it is
        // shown.
        waitUntil("the feedback panel", () -> home.findViewById(R.id.gallery_view) != null);
        return home;
    }

    /** Taps the gallery's add tile and picks "相册" in the source dialog. */
    private void tapAddAndPickAlbum(RecyclerView gallery) {
        // The add tile is always the last adapter position: position 0 on an empty gallery,
        // position n with n photos.
        HeaderFooterAdapter.FixedViewHolder add = (HeaderFooterAdapter.FixedViewHolder)
                gallery.findViewHolderForAdapterPosition(gallery.getAdapter().getItemCount() - 1);
        add.content.performClick();
        // Item 1 of the source dialog is "相册"; idling the main looper runs the work the click
        // posted, such as starting the picker.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void feedbackPhotosLoadThroughGlideBeforeTheAddTileUpToFour() {
        // Bob's portrait serves as the picked photo.
        long other = backend.createUser("bea@example.com", "secret1", "Bea", "1", 1994);
        Home home = feedback();
        RecyclerView gallery = home.findViewById(R.id.gallery_view);
        // An empty gallery holds only the add tile.
        assertEquals(1, gallery.getAdapter().getItemCount());
        // With the permission already granted, each tap goes straight to the picker.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Uri photo = Uri.parse(photoUrl(other));
        for (int n = 1; n <= 4; n++) {
            tapAddAndPickAlbum(gallery);
            Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(n + "/4", ((TextView) home.findViewById(R.id.tv_photo_count)).getText().toString());
            int rows = gallery.getAdapter().getItemCount();
            // the photos first, the add tile last while fewer than four
            assertEquals(n < 4 ? n + 1 : 4, rows);
            // Below four, position n, just after the photos, must be the add tile.
            assertTrue(n == 4 || gallery.findViewHolderForAdapterPosition(n) instanceof HeaderFooterAdapter.FixedViewHolder);
        }
        ImageView first = gallery.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.adapter_gridview_photo_item_img);
        // Glide decodes off the main thread, so the first cell's drawable is polled until it is a
        // BitmapDrawable.
        waitUntil("Glide to show the photo", () -> first.getDrawable() instanceof BitmapDrawable);
        // the app's Glide module is in force: its default options crop every image
        assertTrue(GlideApp.with(home).load(photo).isTransformationSet());
    }

    @Test
    public void deniedStoragePermissionIsReportedAndPointsToSettings() {
        Home home = feedback();
        // The device refuses the request when it is made.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tapAddAndPickAlbum(home.findViewById(R.id.gallery_view));
        // the app asked, the device refused, and no picker opened
        List<String> started = new ArrayList<>();
        // Drains every started-for-result intent until none are left, so the check below covers
        // all of them and not only the first.
        for (ShadowActivity.IntentForResult i; (i = shadowOf(home).getNextStartedActivityForResult()) != null; ) started.add(i.intent.getAction());
        assertTrue(started.contains(PackageManager.ACTION_REQUEST_PERMISSIONS) && !started.contains(Intent.ACTION_PICK));
        // The dialog's text must include the message PermissionUtil builds for a refused storage
        // permission.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(
                PermissionUtil.getPermissionMessage(true, Manifest.permission.WRITE_EXTERNAL_STORAGE)));
    }
}

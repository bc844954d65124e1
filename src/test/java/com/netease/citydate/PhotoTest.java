/*
 * Tests photo handling: picking and cropping a portrait, uploading and deleting album photos,
 * rejecting a picked image that cannot be read, and saving a member's photo to the device gallery.
 * device() runs before each test; it mounts storage, grants write permission, creates Amy and
 * saves her account. The tests then choose "相册" in the app's dialog and answer the picker with a
 * real PNG written by png(), and results the app waits for are passed back with receiveResult.
 * Outcomes are read from backend.store, from images the backend serves, and from Robolectric's
 * media store.
 */
package com.netease.citydate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.netease.citydate.ui.activity.Home;
import com.netease.citydate.ui.activity.Splash;
import com.netease.citydate.ui.activity.album.Album;
import com.netease.citydate.ui.activity.information.UserInfo;
import com.netease.citydate.ui.activity.uploadphoto.MyCropPortrait;
import com.netease.citydate.ui.activity.uploadphoto.UploadAlbumPhoto;
import com.netease.citydate.ui.activity.uploadphoto.UploadHeadPhoto;
import com.netease.citydate.ui.view.home.favor.UserCenterView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

import stubs.server.Store;

public class PhotoTest extends AppTest {
    /**
     * Amy's backend uid, set in device().
     */
    long me;
    Home home;
    /**
     * Amy's user-centre panel, set by openCenter().
     */
    UserCenterView center;

    @Before
    public void device() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        me = backend.createUser("amy@example.com", "secret1", "Amy", "1", 1995);
        backend.store.user(me).greeted = true;
        saveAccount("amy@example.com", "secret1");
    }

    /** A PNG in the app's cache, as the gallery would hand it over. */
    Uri png(String name, int w, int h) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(Color.ORANGE);
        g.fillRect(0, 0, w, h);
        File f = new File(app.getCacheDir(), name);
        ImageIO.write(img, "png", f);
        return Uri.fromFile(f);
    }

    /** Chooses "相册" in the shown dialog and answers the picker with this image. */
    void pickFromGallery(Activity a, Uri image) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
    }

    void openCenter() {
        launch(Splash.class, null);
        home = follow(Home.class);
        center = openCentre(home);
    }

    /**
     * Clicks the strip entry at this position with no view, passing the position as the id as
     * well. Position 0 leads to the portrait crop, 1 to the album picker, and 2 onward to the
     * album photos.
     */
    void tapStrip(int position) {
        ((AdapterView<?>) center.photoListView).performItemClick(null, position, position);
    }

    @Test
    public void pickedPortraitIsCroppedUploadedAndServedAsMine() throws Exception {
        Store.User u = backend.store.user(me);
        // With no portrait, the login ends at the portrait upload screen instead of Home.
        u.portrait = null;
        launch(Splash.class, null);
        UploadHeadPhoto upload = follow(UploadHeadPhoto.class);
        upload.findViewById(R.id.headPhotoIv).performClick();
        pickFromGallery(upload, png("me.png", 600, 800));

        // The crop screen is launched by hand from the requested intent, and its result is passed
        // back to the upload screen.
        Intent cropIntent = shadowOf(upload).getNextStartedActivityForResult().intent;
        MyCropPortrait crop = launch(MyCropPortrait.class, cropIntent);
        crop.findViewById(R.id.uploadBtn).performClick();
        waitUntil("crop", crop::isFinishing);
        shadowOf(upload).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        waitUntil("upload", () -> u.portrait != null && "上传成功".equals(ShadowToast.getTextOfLatestToast()));

        BufferedImage served = ImageIO.read(new URL(backend.url() + "photo/" + u.portrait + ".jpg"));
        // The 600×800 pick is served as 300×400, the same 3:4 shape at half each side.
        assertEquals(300, served.getWidth());
        assertEquals(400, served.getHeight());
        upload.findViewById(R.id.titlebarRightBtn).performClick();
        // Finishing the upload returns to Home with refreshData set.
        assertTrue(follow(Home.class).getIntent().getBooleanExtra("refreshData", false));
    }

    @Test
    public void twoAlbumPhotosAreUploadedListedAndADeletedOneIsGone() throws Exception {
        openCenter();
        for (int n = 1; n <= 2; n++) {
            tapStrip(1);
            pickFromGallery(home, png("a" + n + ".png", 400, 300));
            UploadAlbumPhoto upload = follow(UploadAlbumPhoto.class);
            upload.findViewById(R.id.uploadBtn).performClick();
            // Copied to a final local so that the lambda can read it.
            int count = n;
            waitUntil("album upload", () -> center.userInfo.getPids().size() == count && upload.isFinishing());
            assertEquals("上传成功！", ShadowToast.getTextOfLatestToast());
        }
        // Four entries: the portrait and add tiles at positions 0 and 1, plus the two photos.
        assertEquals(4, center.photoListView.getAdapter().getCount());

        tapStrip(2);
        Album album = follow(Album.class);
        TextView index = album.findViewById(R.id.indexTv);
        assertEquals("1/2", index.getText().toString());
        // The id of the photo shown first, as stored on the backend.
        int first = backend.store.user(me).album.get(0);
        album.findViewById(R.id.deleteBtn).performClick();
        waitUntil("delete", () -> "删除照片成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(backend.store.user(me).album.contains(first));
        assertFalse(backend.store.photos.containsKey(first));
        assertEquals(1, backend.store.user(me).album.size());
        // The counter drops to one photo without reopening the album.
        assertEquals("1/1", index.getText().toString());
    }

    @Test
    public void photoThatCannotBeReadGivesTheCodesMessage() throws Exception {
        openCenter();
        Integer portrait = backend.store.user(me).portrait;
        // A media address with nothing behind it.
        Uri gone = Uri.parse("content://media/external/images/media/404");

        tapStrip(0);
        pickFromGallery(home, gone);
        MyCropPortrait crop = launch(MyCropPortrait.class, shadowOf(home).getNextStartedActivityForResult().intent);
        // The crop screen shows "图片错误" and closes; the album upload below shows "图片错误！" and closes
        // too.
        assertEquals("图片错误", ShadowToast.getTextOfLatestToast());
        assertTrue(crop.isFinishing());

        tapStrip(1);
        pickFromGallery(home, gone);
        UploadAlbumPhoto upload = follow(UploadAlbumPhoto.class);
        assertEquals("图片错误！", ShadowToast.getTextOfLatestToast());
        assertTrue(upload.isFinishing());
        // Neither failed pick changed the portrait or added to the album.
        assertEquals(portrait, backend.store.user(me).portrait);
        assertTrue(backend.store.user(me).album.isEmpty());
    }

    /** Robolectric's own media store stands in for the device's gallery. */
    @Test
    public void aMembersPhotoIsSavedToTheGallery() throws Exception {
        long bob = backend.createUser("bob@example.com", "pw", "Bob", "0", 1990);
        launch(Splash.class, null);
        follow(Home.class);
        // The profile is opened directly, with Bob's uid passed as a string extra.
        UserInfo info = launch(UserInfo.class, new Intent(app, UserInfo.class).putExtra("uid", "" + bob));
        AdapterView<?> photos = info.findViewById(R.id.listview);
        waitUntil("profile", () -> photos.getAdapter() != null);
        photos.performItemClick(null, 0, 0);
        Album album = follow(Album.class);
        // The photo has loaded once the progress bar is no longer visible.
        waitUntil("photo", () -> album.findViewById(R.id.albumProgressBar).getVisibility() != View.VISIBLE);
        album.findViewById(R.id.saveBtn).performClick();
        assertEquals("保存图片成功！", ShadowToast.getTextOfLatestToast());
        try (Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            // The media store holds exactly one image; its DATA column gives the saved file's
            // path, which is read back at 300×400.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            BufferedImage saved = ImageIO.read(new File(c.getString(0)));
            assertEquals(300, saved.getWidth());
            assertEquals(400, saved.getHeight());
        }
    }
}

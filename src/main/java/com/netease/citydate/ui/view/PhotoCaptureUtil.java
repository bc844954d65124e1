/*
 * Helpers for obtaining a photo. pick and capture launch the gallery or the camera for a result,
 * and cropPortrait hands a URI to MyCropPortrait. getRealPathFromUri and loadScaledBitmap turn a
 * returned URI into a file path and then a downsampled, upright bitmap. pick and capture launch
 * nothing when PermissionUtil.requestStoragePermission returns true. The default request codes are
 * 1000 for pick, 1001 for capture and 1002 for crop, and the calling activity matches them in its
 * result handler.
 */
package com.netease.citydate.ui.view;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import com.netease.citydate.ui.activity.uploadphoto.MyCropPortrait;
import com.netease.citydate.ui.bitmap.BitmapFunc;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.LogUtil;
import com.netease.citydate.util.PermissionUtil;
import com.netease.citydate.util.StringUtil;

import java.io.File;

public class PhotoCaptureUtil {
    /**
     * Returns null without touching bpmOriginal when the URI cannot be resolved to a path.
     * Otherwise it recycles bpmOriginal before decoding, so the caller must not draw that bitmap
     * afterwards.
     */
    public static Bitmap loadScaledBitmap(Activity context, Uri uri, Bitmap bpmOriginal) {
        String path = getRealPathFromUri(context, uri);
        if (StringUtil.isEmptyString(path))
            return null;
        if (bpmOriginal != null)
            bpmOriginal.recycle();
        int degree = BitmapFunc.readPictureDegree(path);

        // Target bounds of 800x800 are handed to BitmapFunc, which decides the actual sampled
        // size.
        int targetWidth = 800;
        int targetHeight = 800;
        Bitmap bmp;
        // A non-zero degree read from the file by BitmapFunc selects the decoder that also rotates
        // the image.
        if (degree == 0)
            bmp = BitmapFunc.decodeSampledBitmap(path, targetWidth, targetHeight);
        else {
            // 图片旋转
            bmp = BitmapFunc.decodeRotatedBitmap(degree, path, targetWidth, targetHeight);
        }
        return bmp;
    }

    public static Uri capture(final FragmentActivity fragment) {
        return capture(fragment, 1001);
    }

    public static Uri capture(final FragmentActivity fragment, int code) {
        // check granted permissions.
        if (PermissionUtil.requestStoragePermission(fragment))
            return null;

        Uri uri = null;
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Inserting a MediaStore row first yields a content URI that the camera app writes the
            // full-size photo into through EXTRA_OUTPUT. The current millisecond time in the
            // display name gives each capture its own entry.
            ContentValues values = new ContentValues(3);
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "citydata" + System.currentTimeMillis());
            values.put(MediaStore.Images.Media.DESCRIPTION, "citydata picture");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            uri = fragment.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.putExtra("uriString", uri.toString());
            fragment.startActivityForResult(intent, code);
        } catch (Exception e) {
            LogUtil.logCaughtException("PhotoCaptureAndPickUtil.capture", Global.getStackTraceText(e));
        }

        // Null when the permission branch returned early or the insert threw before assignment. If
        // startActivityForResult throws after the insert, the inserted URI is still returned.
        return uri;
    }

    public static File saveBitmap(Bitmap bpm) {
        if (bpm != null)
            return BitmapFunc.saveBitmap(bpm);
        return null;
    }

    /**
     * Returns "" for a null URI, a null cursor or any query failure. An empty cursor also ends at
     * "", because moveToFirst fails and getString then throws inside the try.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        if (contentUri == null)
            return "";
        String path = "";
        // A file: URI already carries the path, so no content resolver query is needed.
        if ("file".equalsIgnoreCase(contentUri.getScheme()))
            return contentUri.getPath();

        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor == null)
                return path;
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            path = cursor.getString(column_index);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor even when the column lookup or the read
            // throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    public static void cropPortrait(Activity context, Uri uri) {
        cropPortrait(context, uri, 1002);
    }

    /**
     * The URI travels as the "uri" parcelable extra, and the crop result comes back under the
     * given request code.
     */
    public static void cropPortrait(Activity context, Uri uri, int code) {
        Intent i = new Intent();
        i.setClass(context, MyCropPortrait.class);
        Bundle extras = new Bundle();
        extras.putParcelable("uri", uri);
        i.putExtras(extras);
        context.startActivityForResult(i, code);
    }

    public static void pick(FragmentActivity fragment) {
        pick(fragment, 1000);
    }

    public static void pick(FragmentActivity fragment, int code) {
        // check granted permissions.
        if (PermissionUtil.requestStoragePermission(fragment))
            return;

        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            fragment.startActivityForResult(intent, code);
        } catch (Exception e) {
            LogUtil.logCaughtException("PhotoCaptureAndPickUtil.pick", Global.getStackTraceText(e));
        }
    }
}

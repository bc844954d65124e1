/*
 * Serves a small script file to other apps through openFile. On the first request it writes a
 * one-line JavaScript function, getappname, that returns the app name into the app's private files
 * directory under the name appname. It then returns a read-only descriptor to that file. Later
 * calls reuse the existing file without rewriting it. Query, insert, update, delete and getType
 * all throw UnsupportedOperationException, so openFile is the only usable entry point.
 */
package com.netease.citydate.contentprovider;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AppNameContentProvider extends ContentProvider{
	@Override
	public boolean onCreate() {
		return false;
	}

    @SuppressLint("WorldWriteableFiles")
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = null;
    	File f = getContext().getFileStreamPath("appname");
    	// The file is only generated when it is absent, so changing the script text here has no
    	// effect on a device where the file already exists until that file is removed.
    	if (!f.exists()) {
			// openFileOutput sits outside the try, so a FileNotFoundException from it propagates
			// to the caller of openFile.
			FileOutputStream fos = getContext().openFileOutput("appname", Context.MODE_PRIVATE);
			try {
				StringBuilder sbd = new StringBuilder();
				sbd.append("function getappname(){ return \"");
				sbd.append("CityData");
				sbd.append("\"; }");
				fos.write(sbd.toString().getBytes());
				fos.close();
				// Re-resolves the path after writing; getFileStreamPath and openFileOutput both
				// refer to the same private files directory.
				f = getContext().getFileStreamPath("appname");
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
    	}
    	file = f;
        // Always opens read-only, whatever mode the caller asked for; if the file does not exist,
        // ParcelFileDescriptor.open throws FileNotFoundException.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Not supported by this provider");
	}

	@Override
	public String getType(Uri uri) {
		throw new UnsupportedOperationException("Not supported by this provider");
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("Not supported by this provider");
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		throw new UnsupportedOperationException("Not supported by this provider");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		throw new UnsupportedOperationException("Not supported by this provider");
	}

}

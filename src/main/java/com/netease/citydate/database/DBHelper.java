/*
 * Extends SQLiteOpenHelper with create and upgrade hooks that only log, so opening a database
 * through this helper never creates tables or migrates data, and any schema comes from the file
 * itself.
 */
package com.netease.citydate.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.netease.citydate.util.LogUtil;

/**
 * SQLite 帮助类
 *
 */
public class DBHelper extends SQLiteOpenHelper {
	/**
	 * 构造方法
	 *
	 * @param context
	 * @param dbName
	 */
	public DBHelper(Context context, String dbName) {
		// Uses version 1 with the default cursor factory; because onUpgrade does nothing, raising
		// this number would only add a log line.
		this(context, dbName, null, 1);
	}

	/**
	 * 构造方法
	 *
	 * @param context
	 * @param name
	 * @param factory
	 * @param version
	 */
	public DBHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		LogUtil.info("DBHelper.onCreate", "onCreate");
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		LogUtil.info("DBHelper.onUpgrade", "onUpgrade");
	}
}

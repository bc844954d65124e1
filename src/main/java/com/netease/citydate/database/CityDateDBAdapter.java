/*
 * Lazily opens one shared, writable SQLite database for the city-date store and hands it out
 * through static methods. getDatabase runs getInstance first, so the static database field is
 * filled by the constructor on the first call.
 */
package com.netease.citydate.database;

import android.database.sqlite.SQLiteDatabase;

import com.netease.citydate.util.Global;
import com.netease.citydate.util.LogUtil;

/**
 * DB操作类
 *
 */
public class CityDateDBAdapter {
	private static CityDateDBAdapter instance = null;
	private static SQLiteDatabase database = null;

	public static CityDateDBAdapter getInstance() {
		if (instance == null) {
			instance = new CityDateDBAdapter();
		}

		return instance;
	}

	/**
	 * 构造方法
	 */
	protected CityDateDBAdapter() {
		if (Global.context != null) {
			database = new DBHelper(Global.context, DatabaseInitializer.cityDateDbName).getWritableDatabase();
		} else {
			LogUtil.logCaughtException("DBAdapter.DBAdapter", "Global.applicationContext is null");
		}
	}

	/**
	 * 获得DB实例
	 *
	 * @return
	 */
	public static SQLiteDatabase getDatabase() {
		getInstance();

		// Returns null if the constructor ran while Global.context was null; later calls do not
		// retry, because instance is already set.
		return database;
	}
}

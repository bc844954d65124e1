/*
 * Lazily opens one shared, writable SQLite database for IM conversations and returns it from a
 * static getter. The first getDatabase call builds the singleton, and that construction fills the
 * static database field.
 */
package com.netease.citydate.database;

import android.database.sqlite.SQLiteDatabase;

import com.netease.citydate.util.Global;
import com.netease.citydate.util.LogUtil;

/**
 * IM会话操作类
 *
 */
public class IMDBAdapter {
	private static IMDBAdapter instance = null;
	private static SQLiteDatabase database = null;

	/**
	 * 获取实例
	 *
	 * @return
	 */
	public static IMDBAdapter getInstance() {
		if (instance == null) {
			instance = new IMDBAdapter();
		}

		return instance;
	}

	/**
	 * 构造方法
	 */
	protected IMDBAdapter() {
		if (Global.context != null) {
			database = new DBHelper(Global.context, DatabaseInitializer.imDbName).getWritableDatabase();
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

		// Stays null if Global.context was null at first construction; no later call opens it
		// again.
		return database;
	}
}

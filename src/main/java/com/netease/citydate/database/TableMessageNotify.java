/*
 * Maintains the messagenotify table in the database returned by IMDBAdapter.getDatabase(), which
 * stores notification ids for each pair of my id and opponent id. Rows are added one at a time
 * with insert4, read back for one pair or in full, and removed for one pair or all at once. A
 * caller can therefore collect a conversation's notify ids with queryNotifyIds before delete
 * removes those rows. Every method catches and logs exceptions, returning false or an empty list
 * instead of throwing.
 */
package com.netease.citydate.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.netease.citydate.util.LogUtil;

import java.util.ArrayList;

public class TableMessageNotify {
	/**
	 * Created on the first call to getInstance and shared afterwards; the class keeps no other
	 * state.
	 */
	private static TableMessageNotify instance;

	private TableMessageNotify() {

	}

	public static TableMessageNotify getInstance() {
		if (instance == null) {
			instance = new TableMessageNotify();
		}
		return instance;
	}

	/**
	 * 插入
	 * 
	 * @param notifyid
	 * @param myid
	 * @param opponentid
	 * @return
	 */
	public boolean insert4(int notifyid, long myid, long opponentid) {
		ContentValues values = new ContentValues();
		long flag = 0l;
		values.put("notifyid", notifyid);
		values.put("myid", myid);
		values.put("opponentid", opponentid);
		try {
			flag = IMDBAdapter.getDatabase().insert("messagenotify", null,
					values);

			// SQLiteDatabase.insert returns the new row id, or -1 on error, so any non-negative
			// value counts as success.
			if (flag >= 0l) {
				return true;
			}
		} catch (Exception e) {
			LogUtil.logCaughtException("TableMessageNotify.insert", "insert error \n" + e.getMessage());
		}
		return false;
	}

	/**
	 * 删除某个人和某个回话的所有notify
	 * 
	 * @param myid
	 * @param opponentid
	 * @return
	 */
	public boolean delete(long myid, long opponentid) {
		SQLiteStatement stat = null;
		try {
			String statSql = "delete from messagenotify where myid = ? and opponentid = ?";
			stat = IMDBAdapter.getDatabase().compileStatement(statSql);
			stat.bindLong(1, myid);
			stat.bindLong(2, opponentid);
			// The statement returns true after executing even when no row matched the pair, so
			// true does not mean anything was deleted.
			stat.execute();
			return true;
		} catch (Exception e) {
			LogUtil.logCaughtException("TableMessageNotify.delete","delete error \n" + e.getMessage());
			return false;
		} finally {
			if (stat != null) {
				stat.close();
			}
		}
	}


	/**
	 * 查询某个人和某个回话的所有notify的notifyid
	 * 
	 * @param myid
	 * @param opponentid
	 * @return
	 */
	public ArrayList<Integer> queryNotifyIds(long myid, long opponentid) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		final String TABLE_NAME = "messagenotify";
		String columns[] = { "notifyid" };
		// The two long ids are written into the clause as quoted text literals, so no selection
		// arguments are passed. No ordering is requested.
		String whereClause = "myid='" + myid + "' and opponentid='"
				+ opponentid + "'";
		Cursor cursor = null;
		try {
			cursor = IMDBAdapter.getDatabase().query(TABLE_NAME, columns,
					whereClause, null, null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				list.add(cursor.getInt(0));
			}
		} catch (Exception e) {
			LogUtil.logCaughtException("TableMessageNotify.query", "error \n" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * 删除所有notify
	 * 
	 * @return
	 */
	public boolean deleteAll() {
		SQLiteStatement stat = null;
		try {
			String statSql = "delete from messagenotify";
			stat = IMDBAdapter.getDatabase().compileStatement(statSql);
			// Removes the notify rows of every user and pair. Callers that need the ids must call
			// queryAll before this.
			stat.execute();
			return true;
		} catch (Exception e) {
			LogUtil.logCaughtException("TableMessageNotify.deleteAll","delete error \n" + e.getMessage());
			return false;
		} finally {
			if (stat != null) {
				stat.close();
			}
		}
	}
	
	/**
	 * 查询所有的notify
	 * 
	 * @return
	 */
	public ArrayList<Integer> queryAll() {
		ArrayList<Integer> list = new ArrayList<Integer>();
		final String TABLE_NAME = "messagenotify";
		String columns[] = { "notifyid" };
		String whereClause = null;
		Cursor cursor = null;
		try {
			cursor = IMDBAdapter.getDatabase().query(TABLE_NAME, columns,
					whereClause, null, null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				// Only the notifyid column is read, so the result does not show which pair each id
				// belongs to.
				int nameId = cursor.getInt(0);
				list.add(nameId);
			}
		} catch (Exception e) {
			LogUtil.logCaughtException("TableMessageNotify.queryAll", "error \n" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}
}

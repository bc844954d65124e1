/*
 * Stores each chat message of the logged-in account as a row in the messagehistory table. The
 * whole message is serialized to JSON in the content column, next to its ids, time, direction and
 * receive type. Writers go through saveMessage or insertList, which work out direction and
 * opponent from the uid in preferences and hand off to upsert; upsert calls isExist and then
 * either update or the private insert. Reads rebuild ChatMessage objects from the JSON and return
 * one conversation 20 rows at a time in oldest-first order. The delete methods remove rows by
 * message id or by conversation, and most methods catch database errors, log them and report
 * false, an empty list or null.
 */
package com.netease.citydate.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.google.gson.Gson;
import com.netease.citydate.login.bean.ChatMessage;
import com.netease.citydate.prefs.PreferenceData;
import com.netease.citydate.util.LogUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class MessageHistoryTable {
    /**
     * Created lazily by getInstance and then shared by every caller; the class holds no other
     * state, so all data lives in the database.
     */
    private static MessageHistoryTable myInstance;

    private MessageHistoryTable() {
    }

    public static MessageHistoryTable getInstance() {
        if (null == myInstance) {
            myInstance = new MessageHistoryTable();
        }
        return myInstance;
    }

    /**
     * Fills every column of a new row: msgid plus send_or_receive is the key that isExist, update
     * and deleteByMsgIdAndType match on, myid and opponentid scope the conversation for the
     * queries, and content carries the full bean as JSON. SQLiteDatabase.insert returns -1 on
     * failure, so true means a row id of zero or more came back.
     */
    private boolean insert(ChatMessage bean, int receivetype, long myid, long opponentid, int sorr) {
        if (bean == null) {
            LogUtil.logCaughtException("TableMessageHistory.insert", "input bean is null!");
        }
        Gson gson = new Gson();
        String content = gson.toJson(bean);
        ContentValues values = new ContentValues();
        values.put("msgid", bean.getId());
        values.put("send_or_receive", sorr);
        values.put("msganotherid", bean.getAnotherid());
        values.put("myid", myid);
        values.put("opponentid", opponentid);
        values.put("time", bean.getTime());
        values.put("receive_type", receivetype);
        values.put("content", content);
        try {
            SQLiteDatabase db = IMDBAdapter.getDatabase();
            if (db.insert("messagehistory", null, values) >= 0) {
                return true;
            }
        } catch (Exception e) {
            LogUtil.logCaughtException("TableMessageHistory.insert",
                    "insert error \n" + e.getMessage());
        }
        return false;

    }

    /**
     * Pages backwards through one conversation by taking at most 20 rows of the pair strictly
     * older than time, newest first. Passing the time of the oldest message already shown
     * therefore yields the page before it. Example: with stored times 10, 20 and 30 and time 30,
     * the rows come back as 20 then 10, and the list returned is [10, 20]. A row whose time equals
     * time is not included.
     */
    public List<ChatMessage> queryBefore(long myid, long opponentid, long time) {
        Gson gson = new Gson();
        List<ChatMessage> tlist = new LinkedList<ChatMessage>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = IMDBAdapter.getDatabase();
            cursor = db.rawQuery(
                    "select content from messagehistory WHERE myid = ? and opponentid = ? and time < ? order by time desc limit 20",
                    new String[] { myid + "", opponentid + "" ,time + ""});
            while (cursor != null && cursor.moveToNext()) {
                // rows come newest first; prepend to keep chronological order
                tlist.add(0,
                        gson.fromJson(cursor.getString(0),
                                ChatMessage.class));
            }
        } catch (Exception e) {

            LogUtil.logCaughtException("TableMessageHistory.queryBefore",
                    "error \n" + e.getMessage());
            // Returns whatever messages were parsed before the error, so a caller may receive a
            // partial page.
            return tlist;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return tlist;
    }

    /**
     * Removes the rows of that msgid in both directions. It returns true once the statement runs,
     * even if no row matched.
     */
    public boolean deleteByMsgId(long msgid) {
        SQLiteStatement statement = null;
        try {
            SQLiteDatabase db = IMDBAdapter.getDatabase();
            statement = db
                    .compileStatement("delete from messagehistory where msgid = ?");
            statement.bindLong(1, msgid);
            statement.execute();
        } catch (Exception e) {
            LogUtil.logCaughtException("TableMessageHistory.delete",
                    "delete error \n" + e.getMessage());
            return false;
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
        return true;
    }

    /**
     * Removes only the row of one direction, so a msgid stored once as sent (1) and once as
     * received (2) keeps the other row.
     */
    public boolean deleteByMsgIdAndType(long msgid, int sorr) {

        SQLiteStatement statement = null;
        try {
            SQLiteDatabase db = IMDBAdapter.getDatabase();
            statement = db
                    .compileStatement("delete from messagehistory where msgid = ? and send_or_receive = ?");

            statement.bindLong(1, msgid);
            statement.bindLong(2, sorr);

            statement.execute();
        } catch (Exception e) {
            LogUtil.logCaughtException("TableMessageHistory.delete",
                    "delete error \n" + e.getMessage());
            return false;
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
        return true;
    }

    /**
     * Deletes the whole conversation between myid and opponentid; rows filed under other accounts
     * for the same opponent are not touched.
     */
    public boolean deleteConversation(long myid, long opponentid) {
        SQLiteStatement statement = null;

        try {
            SQLiteDatabase db = IMDBAdapter.getDatabase();
            statement = db
                    .compileStatement("delete from messagehistory where myid = ? and opponentid = ?");

            statement.bindLong(1, myid);
            statement.bindLong(2, opponentid);

            statement.execute();

        } catch (Exception e) {
            LogUtil.logCaughtException("TableMessageHistory.deleteAll",
                    "delete error \n" + e.getMessage());
            return false;
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
        return true;
    }

    /**
     * Resolves the direction from the logged-in uid in the same way as saveMessage, then deletes
     * the row with that msgid and direction and returns the delete's result; it writes no row. A
     * message that neither comes from nor goes to the current uid is logged and yields false, and
     * the table is not touched.
     */
    public boolean insertOrUpdate(ChatMessage bean) {
        long myid = PreferenceData.getLong("LOGIN_UID");
        int sorr;
        if (myid == bean.getSender()) {
            sorr = 1;
        } else if (myid == bean.getReceiver()) {
            sorr = 2;
        } else {
            LogUtil.logCaughtException("TableMessageHistory.insertOrUpdate",
                    "not current account's message");
            return false;
        }
        return deleteByMsgIdAndType(bean.getId(), sorr);
    }

    /**
     * Entry point for saving one message. The row is filed under the current uid, with the other
     * party as the opponent. Example: with uid 7, a message from 7 to 9 is stored as myid 7,
     * opponentid 9, sorr 1, and a message from 9 to 7 as myid 7, opponentid 9, sorr 2.
     */
    public boolean saveMessage(ChatMessage bean, int receivetype) {
        if (bean == null) {
            LogUtil.logCaughtException("TableMessageHistory.insert", "input bean is null!");
            return false;
        }
        long myid = PreferenceData.getLong("LOGIN_UID");
        long myrealid;
        long opponentid;
        int sorr;
        if (myid == bean.getSender()) {
            myrealid = bean.getSender();
            opponentid = bean.getReceiver();
            sorr = 1;
        } else if (myid == bean.getReceiver()) {
            myrealid = bean.getReceiver();
            opponentid = bean.getSender();
            sorr = 2;
        } else {
            LogUtil.logCaughtException("TableMessageHistory.insert",
                    "not current account's message");
            return false;
        }
        return upsert(bean, receivetype, myrealid, opponentid, sorr);
    }

    /**
     * Existence is checked on msgid plus sorr, the same key update writes to. Saving the same
     * message again therefore rewrites its row instead of adding a second one. The check and the
     * write are separate statements, not one atomic step.
     */
    public boolean upsert(ChatMessage bean, int receivetype, long myid, long opponentid, int sorr) {
        if (isExist(bean.getId(), sorr)) {
            return update(bean, receivetype, myid, opponentid, sorr);
        }
        return insert(bean, receivetype, myid, opponentid, sorr);
    }

    /**
     * Direction and opponent come from the first message alone and are applied to every element.
     * Callers must therefore pass messages of one conversation that all go the same way relative
     * to the current uid. A null or empty list counts as success and does no database work.
     */
    public boolean insertList(List<ChatMessage> list, int receivetype) {
        if (list == null) {
            return true;
        }
        if (list.size() == 0) {
            return true;
        }

        long myid = PreferenceData.getLong("LOGIN_UID");
        long opponentid;
        int sorr;
        if (myid == list.get(0).getSender()) {
            opponentid = list.get(0).getReceiver();
            sorr = 1;
        } else if (myid == list.get(0).getReceiver()) {
            opponentid = list.get(0).getSender();
            sorr = 2;
        } else {
            LogUtil.logCaughtException("TableMessageHistory.insertList",
                    "not current account's message");
            return false;
        }
        // Every upsert runs in one transaction. It is marked successful even when some upserts
        // fail, so the rows that were written are committed, and result only reports that at least
        // one failed.
        IMDBAdapter.getDatabase().beginTransaction();
        boolean result = true;
        for (int i = 0; i < list.size(); i++) {
            if (!upsert(list.get(i), receivetype, myid, opponentid, sorr)) {
                result = false;
            }
        }
        IMDBAdapter.getDatabase().setTransactionSuccessful();
        IMDBAdapter.getDatabase().endTransaction();
        return result;
    }

    /**
     * Deletes each opponent's conversation for the logged-in uid as a separate statement with no
     * enclosing transaction, so earlier deletions stay if a later one fails. The loop continues
     * past failures, and an empty set returns true.
     */
    public boolean deleteConversations(
    Set<Long> opponentids
    ) {
        long myid = PreferenceData.getLong("LOGIN_UID");
        boolean result = true;
        for (Long opponentid : opponentids) {
            if (!deleteConversation(myid, opponentid)) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Looks a message up by msganotherid. Each matching row overwrites t, so when several rows
     * match, the last one the cursor yields is returned. The result is null when nothing matches
     * or the query fails.
     */
    public ChatMessage queryOneByAnotherid(long anotherid) {
        Gson gson = new Gson();
        ChatMessage t = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = IMDBAdapter.getDatabase();
            cursor = db.rawQuery(
                    "select content from messagehistory WHERE msganotherid = ?",
                    new String[] { anotherid + "" });
            while (cursor != null && cursor.moveToNext()) {
                t = gson.fromJson(cursor.getString(0),
                        ChatMessage.class);
            }
        } catch (Exception e) {
            LogUtil.logCaughtException("TableMessageHistory.queryOneByAnotherid",
                    "error \n" + e.getMessage());
            return t;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return t;
    }

    /**
     * Loads the newest page of a conversation: the 20 latest rows of the pair, returned oldest
     * first. Calling queryBefore with the time of the first element then fetches the page before
     * it.
     */
    public List<ChatMessage> queryHead(long myid, long opponentid) {
        Gson gson = new Gson();
        List<ChatMessage> tlist = new LinkedList<ChatMessage>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = IMDBAdapter.getDatabase();
            cursor = db.rawQuery(
                    "select content from messagehistory WHERE myid = ? and opponentid = ? order by time desc limit 20",
                    new String[] { myid + "", opponentid + "" });
            while (cursor != null && cursor.moveToNext()) {
                // rows come newest first; prepend to keep chronological order
                tlist.add(0,
                        gson.fromJson(cursor.getString(0),
                                ChatMessage.class));
            }
        } catch (Exception e) {

            LogUtil.logCaughtException("TableMessageHistory.queryHead",
                    "error \n" + e.getMessage());
            return tlist;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return tlist;
    }

    /**
     * Only tests whether a row exists for msgid plus direction; the content column is selected but
     * never read. A query error is logged and reported as false, which sends upsert down the
     * insert path.
     */
    public boolean isExist(long msgid, int sorr) {
        boolean result = false;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = IMDBAdapter.getDatabase();
            cursor = db.rawQuery(
                    "select content from messagehistory WHERE msgid = ? and send_or_receive = ?",
                    new String[] { msgid + "", sorr + "" });
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    result = true;
                }
            }
        } catch (Exception e) {

            LogUtil.logCaughtException("TableMessageHistory.isExist",
                    "error \n" + e.getMessage());
            return result;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Overwrites only receive_type and content of the row keyed by msgid and direction;
     * msganotherid, myid, opponentid and time keep the values from the first insert. It returns
     * true whenever db.update does not throw, including when no row matches.
     */
    public boolean update(ChatMessage bean, int receivetype, long myid, long opponentid, int sorr) {

        try {
            long msgid = bean.getId();
            Gson gson = new Gson();
            String content = gson.toJson(bean);
            ContentValues values = new ContentValues();
            values.put("receive_type", receivetype);
            values.put("content", content);
            SQLiteDatabase db = IMDBAdapter.getDatabase();
            db.update("messagehistory", values, "msgid = ? and send_or_receive = ?", new String[] {
                    msgid + "", sorr + ""
            });
            return true;
        } catch (Exception e) {
            LogUtil.logCaughtException("TableMessageHistory.update",
                    "update error \n" + e.getMessage());
        }
        return false;
    }
}

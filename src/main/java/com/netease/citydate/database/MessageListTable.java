/*
 * Keeps the conversation list of the logged-in account in the messagelist table. Each row pairs
 * the account (myid) with an opponent and holds one message's time, direction, receive type and
 * JSON content. insertList replaces the account's entire list inside one transaction: it first
 * deletes the account's rows, then inserts one row per message through insert3. updateContent
 * rewrites the content of an existing conversation row, deleteConversations removes rows, and
 * queryAll reads them back newest first. The public methods take the current account from the
 * LOGIN_UID preference, and the helpers log database errors and turn them into false.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MessageListTable {
    private static MessageListTable myInstance;

    private MessageListTable() {
    }

    public static MessageListTable getInstance() {
        if (null == myInstance) {
            myInstance = new MessageListTable();
        }
        return myInstance;
    }

    /**
     * Clears every conversation row of one account. insertList calls it inside its transaction
     * before refilling the list.
     */
    private boolean deleteAllByMyId(long myid) {
        SQLiteStatement statement = null;

        try {
            SQLiteDatabase db = IMDBAdapter.getDatabase();
            statement = db
                    .compileStatement("delete from messagelist where myid = ?");

            statement.bindLong(1, myid);

            statement.execute();

        } catch (Exception e) {
            LogUtil.logCaughtException("TableMessageList.deleteAll",
                    "delete error \n" + e.getMessage());
            return false;
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
        return true;
    }

    private boolean deleteConversation(long myid, long opponentid) {
        SQLiteStatement statement = null;

        try {
            SQLiteDatabase db = IMDBAdapter.getDatabase();
            statement = db
                    .compileStatement("delete from messagelist where myid = ? and opponentid = ?");

            statement.bindLong(1, myid);
            statement.bindLong(2, opponentid);

            statement.execute();

        } catch (Exception e) {
            LogUtil.logCaughtException("TableMessageList.delete",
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
     * Inserts one conversation row under myid, with the other party as the opponent. sorr is 1
     * when myid sent the message and 2 when it received it. The Gson instance is supplied by
     * insertList and shared across all rows. Returns false for a null bean, for a message that
     * does not involve myid, or when insert yields -1.
     */
    private boolean insert3(ChatMessage bean, int receivetype, long myid, Gson gson) {
        if (bean == null) {
            LogUtil.logCaughtException("TableMessageList.insert", "input bean is null!");
            return false;
        }
        String content = gson.toJson(bean);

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
            LogUtil.logCaughtException("TableMessageList.insert",
                    "not current account's message");
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("myid", myrealid);
        values.put("opponentid", opponentid);
        values.put("time", bean.getTime());
        values.put("content", content);
        values.put("send_or_receive", sorr);
        values.put("receive_type", receivetype);

        try {
            SQLiteDatabase db = IMDBAdapter.getDatabase();
            if (db.insert("messagelist", null, values) >= 0) {
                return true;
            }
        } catch (Exception e) {
            LogUtil.logCaughtException("TableMessageList.insert",
                    "insert error \n" + e.getMessage());
        }
        return false;

    }

    /**
     * Replaces the JSON content of the row for the current uid and the other party of bean. time,
     * send_or_receive and receive_type keep their stored values, so the row holds its place in the
     * time order of queryAll. Returns true once the statement runs, even if no row matched.
     */
    public boolean updateContent(ChatMessage bean, int receivetype) {

        SQLiteStatement statement = null;

        try {
            long myid = PreferenceData.getLong("LOGIN_UID");
            long myrealid;
            long opponentid;
            Gson gson = new Gson();
            String content = gson.toJson(bean);

            if (myid == bean.getSender()) {
                myrealid = bean.getSender();
                opponentid = bean.getReceiver();
            } else if (myid == bean.getReceiver()) {
                myrealid = bean.getReceiver();
                opponentid = bean.getSender();
            } else {
                LogUtil.logCaughtException("TableMessageList.updateContent",
                        "not current account's message");
                return false;
            }
            SQLiteDatabase db = IMDBAdapter.getDatabase();
            statement = db
                    .compileStatement("update messagelist set content = ? where myid = ? and opponentid = ?");
            statement.bindString(1, content);
            statement.bindLong(2, myrealid);
            statement.bindLong(3, opponentid);
            statement.execute();
            return true;
        } catch (Exception e) {
            LogUtil.logCaughtException("TableMessageList.updateContent",
                    "update error \n" + e.getMessage());
            return false;
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
        
    }

    /**
     * Rebuilds the account's list: the delete and all inserts share one transaction that is marked
     * successful whatever the individual outcomes. The table then holds exactly the rows that were
     * inserted, and the result is false if any message was rejected. A null or empty list returns
     * true and leaves the existing rows as they are.
     */
    public boolean insertList(List<ChatMessage> list, int receivetype) {
        if (list == null) {
            return true;
        }
        if (list.size() == 0) {
            return true;
        }
        long myid = PreferenceData.getLong("LOGIN_UID");
        boolean result;

        Gson gson = new Gson();
        IMDBAdapter.getDatabase().beginTransaction();
        deleteAllByMyId(myid);// 先删除所有与自己相关的聊天列表
        result = true;
        for (int i = 0; i < list.size(); i++) {
            if (!insert3(list.get(i), receivetype, myid, gson)) {
                result = false;
            }
        }
        IMDBAdapter.getDatabase().setTransactionSuccessful();
        IMDBAdapter.getDatabase().endTransaction();
        return result;
    }
    /**
     * All deletions run in a single transaction that is committed even if some of them fail; an
     * empty set returns true.
     */
    public boolean deleteConversations(
    Set<Long> opponentids
    ) {
        long myid = PreferenceData.getLong("LOGIN_UID");
        IMDBAdapter.getDatabase().beginTransaction();
        boolean result = true;
        for (Long opponentid : opponentids) {
            if (!deleteConversation(myid, opponentid)) {

                result = false;
            }
        }
        IMDBAdapter.getDatabase().setTransactionSuccessful();
        IMDBAdapter.getDatabase().endTransaction();
        return result;
    }

    /**
     * Returns one ChatMessage per stored row of the current uid, ordered by time with the newest
     * first. The first element is therefore the conversation with the latest stored time. On a
     * query or parse error, the rows read so far are returned.
     */
    public List<ChatMessage> queryAll() {
        long myid = PreferenceData.getLong("LOGIN_UID");
        Gson gson = new Gson();
        List<ChatMessage> tlist = new ArrayList<ChatMessage>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = IMDBAdapter.getDatabase();
            cursor = db.query("messagelist", new String[] { "content" }, "myid='" + myid + "'",
                    null, null, null, "time desc");
            while (cursor != null && cursor.moveToNext()) {
                tlist.add(gson.fromJson(cursor.getString(0), ChatMessage.class));
            }
        } catch (Exception e) {

            LogUtil.logCaughtException("TableMessageList.queryAll", "error \n" + e.getMessage());
            return tlist;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return tlist;
    }
}

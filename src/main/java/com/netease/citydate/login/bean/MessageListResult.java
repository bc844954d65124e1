/*
 * Adds to ApiResult a list of chat messages, kept in a field named users, and an unread count held
 * as a string.
 */
package com.netease.citydate.login.bean;

import java.util.List;

/**
 * 私信列表、私信记录的返回结果
 */
public class MessageListResult extends ApiResult {
    private static final long serialVersionUID = 1L;
    private List<ChatMessage> users;
    private String unreadCount;

    public List<ChatMessage> getUsers() {
        return users;
    }

    public String getUnreadCount() {
        return unreadCount;
    }
}

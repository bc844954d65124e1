/*
 * Adds one page of users to ApiResult, with the page number and total; both ints are 0 when the
 * response leaves them out.
 */
package com.netease.citydate.login.bean;

import java.util.List;

/**
 * 喜欢、访客的分页用户列表
 */
public class FriendListResult extends ApiResult {
    private static final long serialVersionUID = 1L;
    private List<VisitedUser> users;
    private int page;
    private int total;

    public List<VisitedUser> getUsers() {
        return users;
    }

    public int getPage() {
        return page;
    }

    public int getTotal() {
        return total;
    }
}

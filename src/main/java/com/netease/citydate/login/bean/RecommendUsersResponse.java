/*
 * Adds one page of MoodInfo users to ApiResult, with the page number, which is 0 when absent.
 */
package com.netease.citydate.login.bean;

import java.util.List;

/**
 * 照片推荐的返回结果
 */
public class RecommendUsersResponse extends ApiResult {
    private static final long serialVersionUID = 1L;
    private List<MoodInfo> users;
    private int page;

    public List<MoodInfo> getUsers() {
        return users;
    }

    public int getPage() {
        return page;
    }
}

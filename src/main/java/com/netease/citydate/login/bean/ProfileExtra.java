/*
 * Adds a user list to ApiResult that starts empty, so getUsers gives null only if the parsed
 * response sets it to null.
 */
package com.netease.citydate.login.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索用户的返回结果
 */
public class ProfileExtra extends ApiResult {
    private static final long serialVersionUID = 1L;
    private List<UserDetail> users = new ArrayList<UserDetail>();

    public List<UserDetail> getUsers() {
        return users;
    }
}

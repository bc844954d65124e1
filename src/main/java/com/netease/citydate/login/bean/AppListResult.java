/*
 * Adds the app list to ApiResult; the list is null when the response omits it.
 */
package com.netease.citydate.login.bean;

import java.util.List;

/**
 * 推荐应用列表
 */
public class AppListResult extends ApiResult {
    private static final long serialVersionUID = 1L;
    private List<AppInfo> apps;

    public List<AppInfo> getApps() {
        return apps;
    }
}

/*
 * Takes the part after the last slash up to its first dot. Example: "a/icons/star.big.png" gives
 * "star".
 */
package com.netease.citydate.util;

/**
 * 由图标地址得到同名的内置资源名
 */
public class UrlUtils {

    public static String getFileNameFromUrl(String url) {
        if (StringUtil.isEmptyString(url)) {
            return url;
        }
        String name = url.substring(url.lastIndexOf('/') + 1);
        int dot = name.indexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }
}

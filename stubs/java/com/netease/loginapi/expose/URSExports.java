// Stand-in for the sign-in SDK's URSExports: the sign-in service's address.
package com.netease.loginapi.expose;

public class URSExports {
    public static String getURL(String path) {
        return "http://accounts.example" + path;
    }
}

// Stand-in for the quick-pass library's UrsEndpoint: the sign-in service's one-tap pre-check address.
package com.netease.nis.quick_pass_libary.utils.urs;

public enum UrsEndpoint {
    PRE_DATA("/services/quickPass/preData");

    public static String server = "http://accounts.example";
    public static String ursKey;

    private final String path;

    UrsEndpoint(String path) {
        this.path = path;
    }

    public String getUrl() {
        return server + path;
    }
}

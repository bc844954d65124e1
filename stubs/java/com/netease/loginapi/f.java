// Stand-in for the sign-in SDK's internal per-product holder (shrunk name f): e is the product's NEConfig.
package com.netease.loginapi;

public class f {
    private static final f instance = new f();
    public final NEConfig e = new NEConfig();

    public static f a(String product) {
        return instance;
    }
}

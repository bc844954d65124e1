// Stand-in for the sign-in SDK's MobileSecureCenter: the security-centre page to open.
package com.netease.loginapi.expose.vo;

public class MobileSecureCenter {
    private final String url;

    public MobileSecureCenter(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}

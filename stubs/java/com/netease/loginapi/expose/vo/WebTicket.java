// Stand-in for the sign-in SDK's WebTicket: the page that opens the requested URL signed in.
package com.netease.loginapi.expose.vo;

public class WebTicket {
    private final String recommendUrl;

    public WebTicket(String recommendUrl) {
        this.recommendUrl = recommendUrl;
    }

    public String getRecommendUrl() {
        return recommendUrl;
    }
}

// Stand-in for the sign-in SDK's MobileSecureCenterUrlConfig: which security-centre page, for which token.
package com.netease.loginapi.expose.vo;

public class MobileSecureCenterUrlConfig {
    public final String module;
    public final String token;

    private MobileSecureCenterUrlConfig(String module, String token) {
        this.module = module;
        this.token = token;
    }

    public static MobileSecureCenterUrlConfig fromLoginModule(String module, String token) {
        return new MobileSecureCenterUrlConfig(module, token);
    }
}

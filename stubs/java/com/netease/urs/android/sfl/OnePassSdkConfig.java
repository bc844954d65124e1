// Stand-in for the one-tap sign-in SDK's OnePassSdkConfig: the product's business id.
package com.netease.urs.android.sfl;

public class OnePassSdkConfig {
    private final String bizId;

    public OnePassSdkConfig(String bizId) {
        this.bizId = bizId;
    }

    public String getBizId() {
        return bizId;
    }
}

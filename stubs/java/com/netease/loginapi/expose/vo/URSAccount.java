// Stand-in for the sign-in SDK's URSAccount: the account a login signed in.
package com.netease.loginapi.expose.vo;

public class URSAccount {
    private final String account;

    public URSAccount(String account) {
        this.account = account;
    }

    @Override
    public String toString() {
        return "URSAccount[" + account + "]";
    }
}

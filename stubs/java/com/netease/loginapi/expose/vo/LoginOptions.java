// Stand-in for the sign-in SDK's LoginOptions: the kind of account being logged in.
package com.netease.loginapi.expose.vo;

public class LoginOptions {
    public enum AccountType {
        EMAIL, MOBILE
    }

    private AccountType accountType = AccountType.EMAIL;

    public LoginOptions() {
    }

    public LoginOptions(AccountType accountType) {
        this.accountType = accountType;
    }

    public void setAccountType(AccountType accountType) {
        this.accountType = accountType;
    }
}

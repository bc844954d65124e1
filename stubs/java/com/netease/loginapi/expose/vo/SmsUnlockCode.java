// Stand-in for the sign-in SDK's SmsUnlockCode: the text to send, and where, to unlock SMS codes.
package com.netease.loginapi.expose.vo;

public class SmsUnlockCode {
    private final String number;
    private final String unlockCode;

    public SmsUnlockCode(String number, String unlockCode) {
        this.number = number;
        this.unlockCode = unlockCode;
    }

    public String getNumber() {
        return number;
    }

    public String getUnlockCode() {
        return unlockCode;
    }
}

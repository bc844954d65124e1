// Stand-in for the push SDK's ErrorCodes: the text for a push result code.
package com.netease.pushservice.helper;

public class ErrorCodes {
    public static String getMessage(int code) {
        switch (code) {
            case 200:
                return "success";
            case 440:
                return "registered before";
            case 500:
                return "network not available";
            case 510:
                return "connection lost";
            case 520:
                return "connect failed";
            case 530:
                return "not connected";
            case 540:
                return "send failed: persistence error";
            case 550:
                return "send failed: illegal argument";
            case 560:
                return "send failed: mqtt error";
            default:
                return "error " + code;
        }
    }
}

// Stand-in for the push SDK's PushError: a failed event's code and message.
package com.netease.pushservice.event;

public class PushError {
    private int code;
    private String message;

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}

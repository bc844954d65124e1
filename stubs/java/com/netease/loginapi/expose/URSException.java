// Stand-in for the sign-in SDK's URSException: an error type (network or server), its code and data.
package com.netease.loginapi.expose;

public class URSException extends Exception {
    public static final int IO_ERROR = 1;
    public static final int SERVER_ERROR = 7;

    public final int type;
    public final int code;
    public final Object data;

    public URSException(int type, int code, Object data) {
        super(String.valueOf(data));
        this.type = type;
        this.code = code;
        this.data = data;
    }

    public static String typeDescription(int type) {
        switch (type) {
            case IO_ERROR:
                return "IO_ERROR";
            case SERVER_ERROR:
                return "SERVER_ERROR";
            default:
                return "UNKNOWN(" + type + ")";
        }
    }
}

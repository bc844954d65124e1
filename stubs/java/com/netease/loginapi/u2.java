// Stand-in for the sign-in SDK's internal event log (shrunk name u2): fields go to the Android log only.
package com.netease.loginapi;

import android.util.Log;

public class u2 {
    public Integer f_2;
    public String g;
    public String c;
    private final String product;
    private final StringBuilder fields = new StringBuilder();

    private u2(String product) {
        this.product = product;
    }

    public static u2 a(String product) {
        return new u2(product);
    }

    public u2 a(String name, Object value) {
        fields.append(' ').append(name).append('=').append(value);
        return this;
    }

    public void b(Object extra) {
        Log.d("URS", product + " " + c + " code=" + f_2 + " msg=" + g + fields);
    }
}

/*
 * Static helpers and shared public state: a check that keeps only printable ASCII text, a test for
 * a view lying at positive screen coordinates, and maps and lists that any caller may read or
 * change.
 */
package com.netease.citydate.message.util;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageUtils {
    public static boolean enabled;

    // 含控制字符或非ASCII字符时返回空串
    public static String sanitize(String text) {
        if (text == null)
            return "";

        // Example: "ab" passes both characters and is returned unchanged, while "a\tb" stops at
        // the tab (9) and yields "", as does any character from 127 up.
        for (int i = 0, l = text.length(); i < l; i++) {
            char ch = text.charAt(i);
            if (ch <= 31 || ch >= 127)
                return "";
        }
        return text;
    }

    public static String testHost = "test1.example";


    public static Map<String, List<Object>> propertyValues = new HashMap<String, List<Object>>();

    public static boolean isOnScreen(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int y = location[1];
        // A view with x or y exactly 0, such as one flush with the left edge, counts as not on
        // screen.
        return location[0] > 0 && location[1] > 0;
    }

    public static List<String> names = new ArrayList<String>();
    public static Map<String, Integer> typeCodes = new HashMap<String, Integer>();

    static {
        typeCodes.put("py", 1);
        typeCodes.put("test", 2);
        typeCodes.put("abc", 3);
        typeCodes.put("123", 4);
    }

    public static String lastValue;
    public static String pendingText;

}

/*
 * Removes surrogate chars and control chars except newline, so tabs and carriage returns go too.
 * An emoji made of a surrogate pair loses both halves.
 */
package com.netease.citydate.util;

/**
 * 输入过滤：去掉服务器不接受的字符（表情等代理对字符、控制字符）
 */
public class TextFilter {

    public static boolean needsFilter(String text) {
        // Filters the whole text and compares, so any removable char makes this true.
        return text != null && !filter(text).equals(text);
    }

    public static String filter(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!Character.isSurrogate(c) && (!Character.isISOControl(c) || c == '\n')) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Where a cursor at this position in the text lands once the text is filtered. */
    public static int filteredPosition(String text, int position) {
        // Counts only the surviving chars before the cursor; position must lie within 0..length,
        // or substring throws.
        return filter(text.substring(0, position)).length();
    }
}

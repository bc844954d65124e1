/*
 * Moves every char by a fixed offset of 3, with shiftDecode adding it and shiftEncode subtracting
 * it. Example: 'a' becomes 'd' and back; null stays null.
 */
package com.netease.citydate.util;

/**
 * 存储字符串时的字符移位：shiftDecode 写入时使用，shiftEncode 读取时还原，两者互逆
 */
public class CharShiftUtil {
    private static final int SHIFT = 3;

    public static String shiftDecode(String text) {
        return shift(text, SHIFT);
    }

    public static String shiftEncode(String text) {
        return shift(text, -SHIFT);
    }

    private static String shift(String text, int offset) {
        if (text == null) {
            return null;
        }
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // The char cast wraps at 16 bits, so a char near zero going down still maps back
            // exactly.
            chars[i] = (char) (chars[i] + offset);
        }
        return new String(chars);
    }
}

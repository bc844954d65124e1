/*
 * Maps the first character to a group letter. ASCII letters are uppercased, other ASCII characters
 * give '#', and Chinese characters are placed by collation between boundary characters.
 */
package com.netease.citydate.util;

import java.text.Collator;
import java.util.Locale;

/**
 * 取汉字拼音首字母，用于国家列表分组
 */
public class PinyinUtil {
    private static final String LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";
    private static final String BOUNDS = "啊芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝";

    public static String getFirstLetter(String text) {
        if (StringUtil.isEmptyString(text)) {
            return "#";
        }
        char c = text.charAt(0);
        if (c < 128) {
            return Character.isLetter(c) ? String.valueOf(Character.toUpperCase(c)) : "#";
        }
        Collator collator = Collator.getInstance(Locale.CHINA);
        String s = String.valueOf(c);
        // Each letter pairs with the boundary character at the same index. Scanning from the end,
        // the first boundary the character sorts at or after wins, and a character that sorts
        // before every boundary gives '#'.
        for (int i = LETTERS.length() - 1; i >= 0; i--) {
            if (collator.compare(s, String.valueOf(BOUNDS.charAt(i))) >= 0) {
                return String.valueOf(LETTERS.charAt(i));
            }
        }
        return "#";
    }
}

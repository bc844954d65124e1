/*
 * Joins lists into strings and tests text, strings and collections for null or empty. join reads
 * each element through the TextProvider interface.
 */
package com.netease.citydate.util;

import android.text.TextUtils;

import java.util.Collection;
import java.util.List;

public class StringUtil {
    public interface TextProvider {
        String getText();
    }

    public static <T extends TextProvider> String join(List<T> elements, CharSequence separator) {
        // Returns null, not an empty string, for a null or empty list or an empty separator. For
        // items "a", "b", "c" with ", " the result is "a, b, c".
        if (isEmptyCollection(elements) || isEmptyText(separator)) return null;

        StringBuilder stringBuilder = new StringBuilder();
        boolean first = true;

        for (T element : elements) {
            if (first) {
                first = false;
            } else {
                stringBuilder.append(separator);
            }

            stringBuilder.append(element.getText());
        }
        return stringBuilder.toString();
    }

    public static String joinStrings(List<String> input, String separator) {
        String o = "";
        if (isEmptyList(input)) {
            // Null or empty input gives this fixed placeholder text instead of an empty string.
            return "暂无透露";
        }
        for (String interest : input) {
            o += interest + separator;
        }
        // Each item is followed by the separator and then the last char is cut. So "a", "b" with
        // "," builds "a,b," and returns "a,b".
        return o.substring(0, o.length() - 1);
    }

    public static boolean isEmptyText(CharSequence charSequence) {
        return TextUtils.isEmpty(charSequence);
    }

    public static boolean isEmptyString(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEmptyCollection(Collection collection) {
        return collection == null || collection.isEmpty();
    }
    public static boolean isEmptyList(List<String> list) {
        return list == null || list.isEmpty();
    }
}

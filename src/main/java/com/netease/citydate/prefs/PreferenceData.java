/*
 * Stores every value as a string in one private SharedPreferences file named "pd", which is opened
 * lazily and cached in a static field. Numbers and booleans are saved with toString and parsed on
 * read, falling back to 0, false or a given default when the text does not parse. Strings go under
 * the key plus "_enc" after a CharShiftUtil transform, and getString applies the reverse. A value
 * found only under the bare key is moved to the suffixed form when it is read. Writes commit
 * synchronously and only log a failure.
 */
package com.netease.citydate.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.netease.citydate.util.CharShiftUtil;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.LogUtil;
import com.netease.citydate.util.StringUtil;

/**
 * Preference 操作类
 */
public class PreferenceData {
    private static SharedPreferences prefs = null;

    public static void putBoolean(String key, Boolean value) {
        saveRawString(key, value.toString());
    }

    public static void putDouble(String key, Double value) {
        saveRawString(key, value.toString());
    }

    public static void putInteger(String key, Integer value) {
        saveRawString(key, value.toString());
    }

    public static void putLong(String key, Long value) {
        saveRawString(key, value.toString());
    }

    public static void putString(String key, String value) {
        // Writes through shiftDecode, and getString reads back through shiftEncode, so the two
        // calls must stay paired.
        saveRawString(key + "_enc", CharShiftUtil.shiftDecode(value));
    }

    /**
     * 删除存储的key
     */
    public static void remove(String key) {
        // Clears both the suffixed key and the bare key, which covers values saved before they
        // were moved.
        deleteRawString(key + "_enc");
        deleteRawString(key);
    }

    public static void saveRawString(String key, String value) {
        if (StringUtil.isEmptyString(key)) {
            return;
        }

        // Null or empty values are stored as "", which each getter treats the same as a missing
        // key.
        if (StringUtil.isEmptyString(value)) {
            value = "";
        }

        if (Global.context == null) {
            LogUtil.debug("PD.saveString", "Global.applicationContext is null");

            return;
        }

        // 先尝试获取Preferences
        if (prefs == null) {
            prefs = Global.context.getSharedPreferences("pd", Context.MODE_PRIVATE);
        }

        Editor editor = prefs.edit();
        editor.putString(key, value);
        // commit writes synchronously and returns false on failure; the value is then lost, with
        // only a log entry.
        if (!editor.commit()) {
            LogUtil.logCaughtException("PreferenceData.save", "fail");
        }
    }

    /**
     * 取得不进行解码的字符串
     */
    public static String getRawString(String key) {
        if (StringUtil.isEmptyString(key)) {
            return "";
        }
        if (Global.context == null) {
            LogUtil.debug("PD.getString", "Global.applicationContext is null");
            return "";
        }
        if (prefs == null) {
            prefs = Global.context.getSharedPreferences("pd", Context.MODE_PRIVATE);
        }
        // A missing key yields "" rather than null.
        return prefs.getString(key, "");
    }

    public static void deleteRawString(String key) {
        if (StringUtil.isEmptyString(key)) {
            return;
        }
        if (prefs == null) {
            prefs = Global.context.getSharedPreferences("pd", Context.MODE_PRIVATE);
        }

        Editor editor = prefs.edit();
        editor.remove(key);
        if (!editor.commit()) {
            LogUtil.logCaughtException("PreferenceData.delete", "fail");
        }
    }

    public static String getString(String key) {
        String value = getRawString(key + "_enc");
        // Example: a legacy "abc" under key "X" is read only when "X_enc" is empty; it is
        // rewritten under "X_enc", "X" is deleted, and the plain "abc" is returned.
        if (TextUtils.isEmpty(value)) {
            value = getRawString(key);
            if (!TextUtils.isEmpty(value)) {
                putString(key, value);
                deleteRawString(key);
                LogUtil.logCaughtException("PreferenceData", "find old value, key :" + key + ", delete it. ");
            }
        } else {
            value = CharShiftUtil.shiftEncode(value);
        }
        return value;
    }

    public static int getInteger(String key) {
        int value = 0;
        if (!StringUtil.isEmptyString(key)) {
            try {
                // An empty or missing entry throws NumberFormatException here, which leaves the
                // result at 0.
                value = Integer.valueOf(getRawString(key));
            } catch (NumberFormatException e) {
                LogUtil.info("PreferenceData.getInteger", "NumberFormatException! key=" + key);
            }
        }

        return value;
    }

    public static long getLong(String key) {
        long value = 0;
        if (!StringUtil.isEmptyString(key)) {
            try {
                value = Long.valueOf(getRawString(key));
            } catch (NumberFormatException e) {
                LogUtil.info("PreferenceData.getLong", "NumberFormatException! key=" + key);
            }
        }

        return value;
    }

    public static boolean getBoolean(String key) {
        boolean value = false;
        if (!StringUtil.isEmptyString(key)) {
            try {
                // Boolean.valueOf returns true only for "true", ignoring case; any other text,
                // including "", gives false.
                value = Boolean.valueOf(getRawString(key));
            } catch (NumberFormatException e) {
                LogUtil.info("PreferenceData.getBoolean", "NumberFormatException! key=" + key);
            }
        }

        return value;
    }

    public static int getIntegerOrDefault(String key, int defaultValue) {
        int value = defaultValue;
        if (!StringUtil.isEmptyString(key)) {
            try {
                // For example, a stored "abc" or a missing key returns defaultValue unchanged.
                value = Integer.valueOf(getRawString(key));
            } catch (NumberFormatException e) {
                LogUtil.info("PreferenceData.getInteger", "NumberFormatException! key=" + key);
            }
        }

        return value;
    }
}

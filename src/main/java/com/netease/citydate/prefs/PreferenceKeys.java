/*
 * Holds shared preference key names and wraps the registration account fields. Each field is
 * stored through PreferenceData's encoded string path, so it lands under a key ending in "_enc".
 */
package com.netease.citydate.prefs;

/**
 * Preferenced键常量
 */
public class PreferenceKeys {
//    common
    public static String visitorUpdateResultKey = "VISITOR_UPDATE_RESULT";
    public static String likeUpdateResultKey = "LIKE_UPDATE_RESULT";
    public static String receivedNotificationKey = "IS_RECEIVED_NOTIFICATION";
    public static String pushNotifyKey = "IS_PUSH_NOTIFY";


    //    账号相关
    public static String getRegisterAccountInput() {
        return PreferenceData.getString("REGISTER_ACCOUNT_INPUT");
    }

    public static String getUserScopedKey(String key) {
        // Appends the raw LOGIN_UID value: with uid 42, "LIKE_UPDATE_RESULT" becomes
        // "LIKE_UPDATE_RESULT_42"; with no uid saved, the result ends in a bare underscore.
        return key + "_" + PreferenceData.getRawString("LOGIN_UID");
    }

    public static void saveRegisterAccount(String account, String accountInput, String pwd) {
        PreferenceData.putString("REGISTER_ACCOUNT", account);
        PreferenceData.putString("REGISTER_ACCOUNT_INPUT", accountInput);
        PreferenceData.putString("REGISTER_PASSWORD", pwd);
    }

    public static String getRegisterAccount() {
        return PreferenceData.getString("REGISTER_ACCOUNT");
    }

    public static String getRegisterPassword() {
        return PreferenceData.getString("REGISTER_PASSWORD");
    }

    /**
     * remove clears both the encoded and the bare form of each key, so values saved before being
     * moved are also dropped.
     */
    public static void clearRegisterAccount() {
        PreferenceData.remove("REGISTER_ACCOUNT");
        PreferenceData.remove("REGISTER_PASSWORD");
        PreferenceData.remove("REGISTER_ACCOUNT_INPUT");
    }
}

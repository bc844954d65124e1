/*
 * Caches the server base URL read from raw preferences, falling back to a built-in default when
 * the stored value is empty. saveSettings stores a new URL and clears the cache, so the next
 * getServerUrl reads the new value. Each debug flag is stored as true exactly when its argument is
 * 0.
 */
package com.netease.citydate.ui.util;

import com.netease.citydate.prefs.PreferenceData;

public class ServerConfig {

    private static String serverUrl;
    
    public static String getServerUrl() {
    	if(serverUrl == null) {
    		serverUrl = PreferenceData.getRawString("SERVER_URL");
    	}
    	if(serverUrl.length() == 0) {
    		serverUrl = "http://server.dating.example/";
    	}
        return serverUrl;
    }

    public static final void saveSettings(String serverUrl, int netDebugAble, int pushDebugAble) {
        PreferenceData.saveRawString("SERVER_URL", serverUrl);
        ServerConfig.serverUrl = null;
        PreferenceData.putBoolean("DEBUG_ABLE", 0 == netDebugAble);
        PreferenceData.putBoolean("PUSH_DEBUG_ABLE", 0 == pushDebugAble);
    }

}

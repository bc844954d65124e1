// Stand-in for the Hubble analytics SDK's ConfigManager: the A/B-test variable versions, in memory.
package com.netease.mobidroid;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ConfigManager {
    private static final ConfigManager instance = new ConfigManager();
    private final List<JSONObject> varVersions = new ArrayList<>();

    public static ConfigManager getInstance() {
        return instance;
    }

    public List<JSONObject> getVarVersions() {
        return varVersions;
    }
}

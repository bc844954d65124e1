// Stand-in for the Hubble analytics SDK's ExperimentInfo: the running A/B test, in memory.
package com.netease.mobidroid.experiment;

import com.netease.mobidroid.ConfigManager;

import org.json.JSONObject;

/**
 * Active while it has variable versions; the selected version is kept in memory.
 */
public class ExperimentInfo {
    private JSONObject selectedVersion;

    public boolean isActive() {
        return !ConfigManager.getInstance().getVarVersions().isEmpty();
    }

    public void selectVersion(JSONObject version) {
        selectedVersion = version;
    }
}

/*
 * Hosts the A/B test variable-version list in a full-screen activity. start launches it in a new
 * task with no animation, and onCreate places the list fragment under a fixed tag and makes the
 * empty area finish the activity. While the activity is resumed, a local broadcast receiver
 * listens for two actions: the close action finishes the activity, and the version-changed action
 * finds the fragment by that same tag and asks it to refresh. The activity also finishes on resume
 * when there is no experiment info or the experiment is not active.
 */
package com.netease.mobidroid.abtest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.netease.mobidroid.HubbleManager;
import com.netease.mobidroid.ResourceIds;
import com.netease.mobidroid.experiment.ExperimentInfo;

public class ExperimentVarListActivity extends AppCompatActivity {
    private VarListReceiver varListReceiver;

    public static void start(Context context) {
        Intent intent = new Intent(context, ExperimentVarListActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context launch this screen; NO_ANIMATION and
        // the zero transition in onPause keep it from animating in or out.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.layout.da_activity_experiment_var_list);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(
                ResourceIds.id.da_var_list_container,
                ExperimentVarListFragment.newInstance(),
                "ExperimentVarListFragment");
        fragmentTransaction.commit();
        varListReceiver = new VarListReceiver();
        findViewById(ResourceIds.id.da_v_empty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(0, 0);
        // The receiver is registered in onResume and removed here, so broadcasts are handled only
        // while the activity is in the foreground.
        LocalBroadcastManager.getInstance(ExperimentVarListActivity.this).unregisterReceiver(varListReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter("com.netease.mobidroid.Constants.DA_CLOSE_ACTION");
        intentFilter.addAction("com.netease.mobidroid.Constants.DA_ACTION_ON_VAR_VERSION_CHANGED");
        LocalBroadcastManager.getInstance(ExperimentVarListActivity.this).registerReceiver(varListReceiver, intentFilter);
        ExperimentInfo experimentInfo = HubbleManager.getInstance().getExperimentInfo();
        // This runs on every return to the foreground, so the list closes as soon as the
        // experiment is missing or inactive.
        if (experimentInfo == null || !experimentInfo.isActive()) {
            finish();
        }
    }

    private class VarListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The two actions are compared case-insensitively in separate checks, and any one
            // intent matches at most one of them.
            if ("com.netease.mobidroid.Constants.DA_CLOSE_ACTION".equalsIgnoreCase(intent.getAction())) {
                finish();
            }
            if ("com.netease.mobidroid.Constants.DA_ACTION_ON_VAR_VERSION_CHANGED".equalsIgnoreCase(intent.getAction())) {
                ExperimentVarListFragment varListFragment = (ExperimentVarListFragment) getSupportFragmentManager()
                        .findFragmentByTag("ExperimentVarListFragment");
                // The lookup returns null if no fragment is attached under the tag, and then the
                // broadcast is ignored.
                if (varListFragment != null) {
                    varListFragment.refreshVersions();
                }
            }
        }
    }
}

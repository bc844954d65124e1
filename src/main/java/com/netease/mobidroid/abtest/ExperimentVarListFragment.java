/*
 * Shows the configured variable versions in a vertical list and turns a tap on one into an
 * experiment version switch. onViewCreated wires the close button and builds the adapter from
 * ConfigManager's versions, passing this fragment as the selection listener. Selecting a version
 * finishes the host activity and passes the JSON version to the current experiment info.
 * refreshVersions, called by the activity on a version-changed broadcast, redraws the existing
 * adapter.
 */
package com.netease.mobidroid.abtest;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mobidroid.ConfigManager;
import com.netease.mobidroid.HubbleManager;
import com.netease.mobidroid.ResourceIds;
import com.netease.mobidroid.VersionHelper;
import com.netease.mobidroid.experiment.ExperimentInfo;

import org.json.JSONObject;

public class ExperimentVarListFragment extends Fragment implements View.OnClickListener, VersionListAdapter.VersionSelectListener {
    private RecyclerView recyclerView;
    private VersionListAdapter versionAdapter;

    public static ExperimentVarListFragment newInstance() {
        return new ExperimentVarListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds.layout.da_fragment_var_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupCloseButton(view);
        setupRecyclerView(view);
    }

    private void setupCloseButton(View view) {
        view.findViewById(ResourceIds.id.da_tv_close_connection).setOnClickListener(this);
    }

    private void setupRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(ResourceIds.id.da_rcv_version_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Fixed size only means item changes do not resize the RecyclerView itself.
        recyclerView.setHasFixedSize(true);
        ConfigManager configManager = ConfigManager.getInstance();
        // This fragment is the VersionSelectListener, so a selection made in the adapter arrives
        // in onVersionSelected.
        versionAdapter = new VersionListAdapter(getActivity(), configManager.getVarVersions(), this);
        recyclerView.setAdapter(versionAdapter);
    }

    private void closeConnection() {
        VersionHelper.closeConnection(getActivity());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceIds.id.da_tv_close_connection) {
            closeConnection();
        }

    }

    @Override
    public void onVersionSelected(JSONObject version) {
        ExperimentInfo experimentInfo = HubbleManager.getInstance().getExperimentInfo();
        FragmentActivity activity = getActivity();
        // getActivity is null once the fragment is detached; the version is still selected in that
        // case.
        if (activity != null) {
            activity.finish();
        }
        if (experimentInfo != null) {
            experimentInfo.selectVersion(version);
        }
    }

    public void refreshVersions() {
        // Call this only after onViewCreated has set versionAdapter, because before that the field
        // is null.
        versionAdapter.notifyDataSetChanged();
    }
}

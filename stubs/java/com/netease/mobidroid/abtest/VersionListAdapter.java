// Stand-in for the Hubble analytics SDK's VersionListAdapter: the A/B-test version list.
package com.netease.mobidroid.abtest;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.List;

/**
 * One row per variable version; tapping a row selects it.
 */
public class VersionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface VersionSelectListener {
        void onVersionSelected(JSONObject version);
    }

    private final Context context;
    private final List<JSONObject> versions;
    private final VersionSelectListener listener;

    public VersionListAdapter(Context context, List<JSONObject> versions, VersionSelectListener listener) {
        this.context = context;
        this.versions = versions;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final JSONObject version = versions.get(position);
        ((TextView) holder.itemView).setText(version.toString());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onVersionSelected(version);
            }
        });
    }

    @Override
    public int getItemCount() {
        return versions.size();
    }
}

/*
 * Shows an alert dialog with two lists for choosing a range of height options (type 1) or age
 * options (any other type) from ProfileOptionCatalog. The begin list holds every option except the
 * last one. The end list holds only the options that come after the chosen begin, so in catalog
 * order the end is always later than the begin. Choosing a new begin rebuilds the end list and
 * keeps the previous end if it is still present. Confirming maps both display values back to
 * catalog codes for the listener. Either button then calls clearState, which releases the lists
 * and views held by the instance.
 */
package com.netease.citydate.ui.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.netease.citydate.R;
import com.netease.citydate.emoji.ProfileOptionCatalog;
import com.netease.citydate.ui.adapter.StringListAdapter;
import com.netease.citydate.util.LogUtil;

import java.util.LinkedList;
import java.util.List;

public class RangeSelectorDialog {

	public interface OnRangeSelectedListener {
		void onRangeSelected(int type, String beginValue, String beginCode, String endValue, String endCode);
	}

	private String title, items[];
	private int selectionType; // 1 for height, otherwise age
	private StringListAdapter beginAdapter, endAdapter;
	private ListView beginListView, endListView;
	private List<String> beginValues = new LinkedList<String>();
	/**
	 * beginIndex points into both beginValues and items, because beginValues is a prefix of items.
	 * endIndex points only into endValues.
	 */
	private int beginIndex = 0;
	private List<String> endValues = new LinkedList<String>();
	private int endIndex = 0;

	public RangeSelectorDialog(int type) {
		selectionType = type;
	}

	private void clearState() {
		endAdapter = null;
		beginAdapter = null;
		endValues.clear();
		endValues = null;
		beginValues.clear();
		beginValues = null;
		endListView = null;
		beginListView = null;
		items = null;
	}

	public void show(Activity activity, final OnRangeSelectedListener listener, String defaultBegin, String defaultBeginLabel,
			String defaultEnd, String defaultEndLabel) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		View rangeDialog = inflater.inflate(R.layout.range_dialog, (ViewGroup) activity.findViewById(R.id.rangeSelectorLL));

		// initialize values
		if (selectionType == 1) {
			items = ProfileOptionCatalog.valuesToArray(ProfileOptionCatalog.getHeightOptions());
			title = "请选择身高";
		} else {
			items = ProfileOptionCatalog.valuesToArray(ProfileOptionCatalog.getAgeOptions());
			title = "请选择年龄";
		}

		// A range needs at least two options. With fewer, the method logs the problem and returns
		// without showing anything.
		if (items.length < 2) {
			LogUtil.info("StatureAlertDialog.show", "数据错误，数据源个数少于2个");
			return;
		}

		// Matching ignores case, and when nothing matches, beginIndex keeps its current value. For
		// example, items [150,160,170] with defaultBegin "160" give beginValues [150,160] and
		// beginIndex 1.
		for (int i = 0; i < items.length; i++) {
			if (i != items.length - 1)
				beginValues.add(items[i]);
			if (items[i].equalsIgnoreCase(defaultBegin)) {
				beginIndex = i;
			}
		}

		// Continuing that example, endValues becomes [170], and endIndex is 0 when defaultEnd is
		// "170". The index is relative to endValues, not to items.
		for (int i = beginIndex + 1; i < items.length; i++) {
			endValues.add(items[i]);
			String value = endValues.get(endValues.size() - 1);
			if (value.equalsIgnoreCase(defaultEnd))
				endIndex = endValues.size() - 1;
		}

		// initialize views
		beginListView = (ListView) rangeDialog.findViewById(R.id.beginListview);
		beginAdapter = new StringListAdapter(activity, beginValues);
		beginAdapter.setSelected(beginIndex);
		beginListView.setAdapter(beginAdapter);
		beginListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Tapping the row that is already selected does nothing, so the end list is not
				// rebuilt.
				if (beginIndex == i)
					return;
				beginIndex = i;
				beginAdapter.setSelected(beginIndex);
				beginAdapter.notifyDataSetChanged();
				
				// The old end text is saved before the list is cleared. If it is no longer in the
				// new list, endIndex falls back to 0, the first option after the new begin. For
				// example, with items [150,160,170,180], begin 150 and end 170, choosing begin 170
				// leaves only [180], so the end becomes 180.
				String oldend = endValues.get(endIndex);
				endValues.clear();
				endIndex = 0;
				
				for (int t = beginIndex + 1; t < items.length; t++) {
					endValues.add(items[t]);
					String value = endValues.get(endValues.size() - 1);
					if(value.equalsIgnoreCase(oldend))
						endIndex = endValues.size() - 1;
				}
				
				endAdapter.setSelected(endIndex);
				endAdapter.setItems(endValues);
				endAdapter.notifyDataSetChanged();
				// The end list scrolls so that the kept or reset end row is visible.
				endListView.setSelection(endIndex);
			}
		});
		beginListView.setSelection(beginIndex);

		endListView = (ListView) rangeDialog.findViewById(R.id.endListview);
		endAdapter = new StringListAdapter(activity, endValues);
		endAdapter.setSelected(endIndex);
		endListView.setAdapter(endAdapter);
		endListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				if (endIndex == i)
					return;
				endIndex = i;
				endAdapter.setSelected(endIndex);
				endAdapter.notifyDataSetChanged();
			}
		});
		endListView.setSelection(endIndex);

		// create dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setCancelable(true);
		builder.setTitle(title);
		builder.setView(rangeDialog);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				String beginValue = beginValues.get(beginIndex);
				String endValue = endValues.get(endIndex);
				String beginCode, endCode;

				if (selectionType == 1) {
					// Codes are looked up in the same catalog that supplied the items, so each
					// shown value maps back to its key.
					beginCode = ProfileOptionCatalog.findKeyByValue(ProfileOptionCatalog.getHeightOptions(), beginValue);
					endCode = ProfileOptionCatalog.findKeyByValue(ProfileOptionCatalog.getHeightOptions(), endValue);
				} else {
					beginCode = ProfileOptionCatalog.findKeyByValue(ProfileOptionCatalog.getAgeOptions(), beginValue);
					endCode = ProfileOptionCatalog.findKeyByValue(ProfileOptionCatalog.getAgeOptions(), endValue);
				}

				// The listener is called without a null check, so show() requires a non-null
				// listener.
				listener.onRangeSelected(selectionType, beginValue, beginCode, endValue, endCode);
				dialog.dismiss();
				// The state is cleared after dismissing, and cancelling clears it the same way.
				clearState();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				clearState();
			}
		});
		builder.show();
	}

}

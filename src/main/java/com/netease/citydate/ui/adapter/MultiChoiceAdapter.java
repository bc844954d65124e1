/*
 * Shows a checkbox list of profile options for one field, with the field's saved choices
 * pre-checked. Option labels come from ProfileOptionCatalog, keyed by option key. selected maps
 * each key to its checked state, and keys fixes the row order to the map's iteration order.
 * Callers read getSelected, getKeys and getOptions to collect the result.
 */
package com.netease.citydate.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.netease.citydate.R;
import com.netease.citydate.emoji.ProfileOptionCatalog;
import com.netease.citydate.util.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class MultiChoiceAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	LinkedHashMap<String, String> options = new LinkedHashMap<String, String>();
	private HashMap<String, Boolean> selected;
	Object[] keys;

	public MultiChoiceAdapter(ArrayList<String> chosen, String fieldName, Context context) {
		this.inflater = LayoutInflater.from(context);
		selected = new HashMap<String, Boolean>();
		loadOptions(chosen, fieldName);
	}

	/**
	 * fieldName must be non-null and is matched case-insensitively. A name with no branch keeps
	 * the empty map, which gives zero rows. Every key is first marked false, so selected has an
	 * entry for each row. Each chosen label is then mapped back to its key and marked true.
	 */
	private void loadOptions(ArrayList<String> chosen, String fieldName) {
		if (fieldName.equalsIgnoreCase("personality")) {
			options = ProfileOptionCatalog.getPersonalityOptions();
		} else if (fieldName.equalsIgnoreCase("femaleLoveSpeciality")) {
			options = ProfileOptionCatalog.getSpecialityOptions();
		} else if (fieldName.equalsIgnoreCase("maleLoveSpeciality")) {
			options = ProfileOptionCatalog.getSpecialityFallbackOptions();
		} else if (fieldName.equalsIgnoreCase("loveViewpoint")) {
			options = ProfileOptionCatalog.getLoveViewpointOptions();
		} else if (fieldName.equalsIgnoreCase("marriageViewpoint")) {
			options = ProfileOptionCatalog.getMarriageViewpointOptions();
		} else if (fieldName.equalsIgnoreCase("hobby")) {
			options = ProfileOptionCatalog.getHobbyOptions();
		} else if (fieldName.equalsIgnoreCase("favorSport")) {
			options = ProfileOptionCatalog.getFavorSportOptions();
		} else if (fieldName.equalsIgnoreCase("favorDish")) {
			options = ProfileOptionCatalog.getFavorDishOptions();
		} else if (fieldName.equalsIgnoreCase("favorPlace")) {
			options = ProfileOptionCatalog.getFavorPlaceOptions();
		}

		for (String v : options.keySet()) {
			selected.put(v, false);
		}
		for (String v : chosen) {
			String k = ProfileOptionCatalog.findKeyByValue(options, v);
			selected.put(k, true);
		}
		// Turns a row position into a key for getItem and getView, in the same order as options.
		keys = options.keySet().toArray();
	}

	/**
	 * Returns the live map, so a caller's toggles land where getView reads the checked state.
	 */
	public HashMap<String, Boolean> getSelected() {
		return selected;
	}

	public Object[] getKeys() {
		return keys;
	}

	public LinkedHashMap<String, String> getOptions() {
		return options;
	}

	@Override
	public int getCount() {
		return options.size();
	}

	/**
	 * Returns the option's display label, not its key.
	 */
	@Override
	public Object getItem(int position) {
		return options.get(keys[position]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class MultiChoiceViewHolder {
		private TextView label;
		private CheckBox checkBox;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MultiChoiceViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.multi_choice_item, null);
			holder = new MultiChoiceViewHolder();
			holder.label = (TextView) convertView.findViewById(R.id.choiceTv);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.choiceCb);
			convertView.setTag(holder);
		} else {
			holder = (MultiChoiceViewHolder) convertView.getTag();
		}
		if(Global.getScreenWidth() >= 1080){
			holder.checkBox.setPadding(0, 0, 64, 0);
		}
		holder.label.setText(options.get(keys[position]));
		// The Boolean unboxes without a null, because loadOptions gave every option key an entry.
		holder.checkBox.setChecked(selected.get(keys[position]));
		return convertView;
	}
}

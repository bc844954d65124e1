/*
 * Shows a checkable list of profile options passed in by the launching intent, lets the user
 * toggle them, and returns the chosen values when the screen closes. onCreate loads the layout,
 * then initData reads the extras, wires the click listener and sets the title, and then
 * setupAdapter builds the adapter from those extras. The click listener and finishWithAnimation
 * both work on the adapter's selected map, which holds the selection state between them.
 */
package com.netease.citydate.ui.activity.information;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.netease.citydate.R;
import com.netease.citydate.emoji.ProfileOptionCatalog;
import com.netease.citydate.ui.activity.SwipeBackActivity;
import com.netease.citydate.ui.adapter.MultiChoiceAdapter;

import java.util.ArrayList;
import java.util.List;

public class MultiChoiceActivity extends SwipeBackActivity {
	private String tag;
	private String gender;
	private ArrayList<String> choices;
	private ListView listView;
	private MultiChoiceAdapter adapter;

	private void initData() {
		tag = getIntent().getStringExtra("tag");
		gender = getIntent().getStringExtra("sex");
		// When the "list" extra is absent, choices stays null and setupAdapter attaches no
		// adapter.
		choices = getIntent().getStringArrayListExtra("list");
		listView = (ListView) findViewById(R.id.multiChoiceLv);
		// Toggles the row's checkbox first and then stores its new state under the key at that
		// position, so the map always matches what is shown.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				((CheckBox) view.findViewById(R.id.choiceCb)).toggle();
				// update selected
				adapter.getSelected().put(
						(String) adapter.getKeys()[position],
						((CheckBox) view.findViewById(R.id.choiceCb))
								.isChecked());
			}
		});
		// init title and bg
		int res;
		// The tag picks the title string, matched ignoring case; an unknown tag gets the
		// background but no title.
		if ("loveSpeciality".equalsIgnoreCase(tag)) {
			res = R.string.love_speciality;
		} else if ("loveViewpoint".equalsIgnoreCase(tag)) {
			res = R.string.about_love;
		} else if ("marriageViewpoint".equalsIgnoreCase(tag)) {
			res = R.string.about_marriage;
		} else if ("hobby".equalsIgnoreCase(tag)) {
			res = R.string.favor_event;
		} else if ("favorSport".equalsIgnoreCase(tag)) {
			res = R.string.favor_sport;
		} else if ("favorDish".equalsIgnoreCase(tag)) {
			res = R.string.favor_dish;
		} else if ("favorPlace".equalsIgnoreCase(tag)) {
			res = R.string.favor_place;
		} else {
			findViewById(R.id.titlebar).setBackgroundResource(R.drawable.titlebar_bg_top);
			return;
		}
		showTitle(getString(res));
		findViewById(R.id.titlebar).setBackgroundResource(R.drawable.titlebar_bg_top);
	}

	private void setupAdapter() {
		if (choices != null) {
			if ("loveSpeciality".equalsIgnoreCase(tag)) {
				// Only an empty gender string picks the male option set; any other value, null
				// included, picks the female set.
				if ("".equalsIgnoreCase(gender)) {
					adapter = new MultiChoiceAdapter(choices,
							"maleLoveSpeciality", MultiChoiceActivity.this);
				} else {
					adapter = new MultiChoiceAdapter(choices,
							"femaleLoveSpeciality", MultiChoiceActivity.this);
				}
			} else {
				adapter = new MultiChoiceAdapter(choices, tag, MultiChoiceActivity.this);
			}
			listView.setAdapter(adapter);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_multi_choice);
		initData();
		// Must run after initData, because it reads the tag, gender, choices and list view that
		// initData fills in.
		setupAdapter();
	}

	@Override
	protected void goBack() {
		// Routes back navigation through finishWithAnimation so the result is always set before
		// closing.
		finishWithAnimation();
	}

	@Override
	protected void finishWithAnimation() {
		// Keeps only the keys mapped to true; for example {a=true, b=false} gives [a], which the
		// catalog then turns into display values.
		List<String> selected = new ArrayList<String>();
		for (String key : adapter.getSelected().keySet()) {
			if (adapter.getSelected().get(key)) {
				selected.add(key);
			}
		}
		// Reuses the launching intent, so the caller gets its original extras back along with
		// "newList".
		Intent intent = getIntent();
		List<String> selectedValue = ProfileOptionCatalog.mapKeysToValues(
				adapter.getOptions(), selected);
		intent.putStringArrayListExtra("newList",
				(ArrayList<String>) selectedValue);
		setResult(RESULT_OK, intent);
		super.finishWithAnimation();
	}
}

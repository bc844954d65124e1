/*
 * Shows a help page in the home area whose only wired control is the function button, which opens
 * the home function list.
 */
package com.netease.citydate.ui.view.home.favor;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.netease.citydate.R;
import com.netease.citydate.ui.activity.Home;
import com.netease.citydate.ui.view.home.HomeBaseView;

@SuppressLint("ViewConstructor")
public class HelpView extends HomeBaseView {

	private Button functionButton;
	
	public HelpView(Home home) {
		super(home);
		initView(home);
	}

	/**
	 * Inflates the help layout and adds it as a child; home comes in as a parameter because no
	 * field keeps it.
	 */
	private void initView(Home home) {
		View view = LayoutInflater.from(home).inflate(R.layout.home_help, null);
		
		functionButton = (Button) view.findViewById(R.id.functionBtn);
		functionButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Unlike FavorView's buttons, this click is not filtered through
				// TouchUtil.isClick, so any click opens the function list.
				home.showFunctionList();
			}
		});

		addView(view);
	}

}

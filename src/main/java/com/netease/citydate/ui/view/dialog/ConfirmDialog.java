/*
 * A Dialog using R.layout.custom_dialog_new whose title, message or custom view, and up to three
 * buttons are set through chained setters before showing. Each button keeps its
 * DialogInterface.OnClickListener in its default tag. The shared onClick reads that tag, dismisses
 * the dialog unless the button carries the keep-open flag, and then calls the listener.
 */
package com.netease.citydate.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.citydate.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener {
	private Button rightButton;
	private Button leftButton;
	private Button centerButton;

	private Context context;
	public ConfirmDialog(Context context) {
		// setContentView must come before bindButtons, which finds the buttons inside that layout.
		super(context, R.style.CustomDialog);
		this.context = context;

		setContentView(R.layout.custom_dialog_new);
		bindButtons();
		setCanceledOnTouchOutside(true);

	}

	/**
	 * 添加自定义View
	 */
	private void addCustomView(View v) {
		// The custom view takes the place of the message panel; setMessage switches the two back.
		findViewById(R.id.contentPanel).setVisibility(View.GONE);
		findViewById(R.id.custom).setVisibility(View.VISIBLE);
		FrameLayout fl = (FrameLayout)findViewById(R.id.custom);
		fl.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 绑定按钮事件
	 */
	private void bindButtons() {
		rightButton = (Button) findViewById(R.id.button_right);
		leftButton = (Button) findViewById(R.id.button_left);
		centerButton = (Button) findViewById(R.id.button_center);

		// Each button is null-checked, so a layout missing one of them still binds the others.
		if (rightButton != null)
			rightButton.setOnClickListener(this);
		if (leftButton != null)
			leftButton.setOnClickListener(this);

		if (centerButton != null)
			centerButton.setOnClickListener(this);
	}

	/**
	 * @return message TextView
	 */
	public TextView getMessageView(){
		return (TextView) findViewById(R.id.message);
	}

	public ConfirmDialog setTitleText(int text) {
		return setTitleText(text, -1);
	}

	/**
	 * A subTitle of -1 means no subtitle, which the one-argument overload passes. Any other value
	 * is a string resource shown in the subtitle view.
	 */
	public ConfirmDialog setTitleText(int text, int subTitle) {
		CharSequence title = getContext().getText(text);

		if (subTitle != -1) {
			TextView subTextView = (TextView) findViewById(R.id.alertSubTitle);
			subTextView.setVisibility(View.VISIBLE);
			subTextView.setText(subTitle);
			TextView titleView = (TextView) findViewById(R.id.alertTitle);
		}

		return setTitleText(title);
	}

	public ConfirmDialog setRightButton(int text, DialogInterface.OnClickListener listener) {
		return setRightButton(getContext().getText(text), listener) ;
	}

	public ConfirmDialog setCustomView(View v) {
		addCustomView(v);
		return this;
	}

	public ConfirmDialog setTitleText(CharSequence text) {
		View layout = findViewById(R.id.title_layout);
		if (layout != null)
			layout.setVisibility(View.VISIBLE);
		TextView tv = (TextView) findViewById(R.id.alertTitle);
		if (tv != null)
			tv.setText(text);
		return this;
	}

	/**
	 * 设置右侧的按钮
	 */
	public ConfirmDialog setRightButton(CharSequence text, DialogInterface.OnClickListener listener) {

		// The button becomes visible and its listener becomes the tag that onClick reads. A button
		// with no listener still dismisses the dialog when clicked.
		Button btn = (Button) findViewById(R.id.button_right);
		btn.setVisibility(View.VISIBLE);
		btn.setText(text);

		btn.setTag(listener);
		return this;
	}

	/**
	 * Click right button but not dismiss the dialog,
	 */
	public ConfirmDialog keepOpenOnRightClick() {
		// The flag is stored under the button's own ID as the tag key, which is the key onClick
		// reads. The listener in the default tag is left untouched.
		rightButton.setTag(rightButton.getId(), true);
		return this;
	}

	public ConfirmDialog setMessage(int text) {
		return setMessage(getContext().getText(text));
	}

	public ConfirmDialog setLeftButton(int text, DialogInterface.OnClickListener listener) {
		return setLeftButton(getContext().getText(text), listener);
	}

	public ConfirmDialog setMessage(CharSequence text) {

		// Hides the custom container and shows the text panel, reversing addCustomView.
		View custom = findViewById(R.id.custom);
		if (custom != null)
			custom.setVisibility(View.GONE);
		View contentPanel = findViewById(R.id.contentPanel);
		if (contentPanel != null)
			contentPanel.setVisibility(View.VISIBLE);
		TextView tv = (TextView) findViewById(R.id.message);
		if (tv != null)
			tv.setText(text);
		return this;
	}

	/**
	 * 设置左侧的按钮
	 */
	public ConfirmDialog setLeftButton(CharSequence text, DialogInterface.OnClickListener listener) {
		Button btn = (Button) findViewById(R.id.button_left);
		btn.setVisibility(View.VISIBLE);
		btn.setText(text);
		btn.setTag(listener);
		return this;
	}

	/**
	 * Set gravity on message text view.
	 */
	public ConfirmDialog setMessageGravity(int gravity) {
		TextView tv = (TextView) findViewById(R.id.message);
		tv.setGravity(gravity);
		return this;
	}

	/**
	 * 设置中间按钮
	 */
	public ConfirmDialog setCenterButton(CharSequence text, DialogInterface.OnClickListener listener) {
		Button btn = (Button) findViewById(R.id.button_center);
		btn.setVisibility(View.VISIBLE);
		btn.setText(text);
		btn.setTag(listener);
		return this;
	}

	/**
	 * 设置自定义布局
	 */
	public ConfirmDialog setCustomLayout(int resId) {
		LayoutInflater mLayoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; addCustomView then supplies MATCH_PARENT layout params.
		View view = mLayoutInflater.inflate(resId, null);

		return setCustomView(view);
	}

	public ConfirmDialog setRightButtonBackground(int resId) {
		Button btnRight = (Button)findViewById(R.id.button_right);
		btnRight.setBackgroundResource(resId);
		return this;
	}

	@Override
	public void onClick(View v) {
		// The listener's which argument is the clicked button's view ID, not a
		// DialogInterface.BUTTON_* constant.
		DialogInterface.OnClickListener listener = (DialogInterface.OnClickListener) v.getTag();
		Boolean keepObj = (Boolean) v.getTag(v.getId());
		boolean keep = keepObj != null &&  Boolean.TRUE.equals(keepObj);
		// Dismissal happens before the listener runs, unless keepOpenOnRightClick marked the right
		// button.
		if (!keep)
			dismiss();
		if (listener != null)
			listener.onClick(this, v.getId());
	}
}

/*
 * Edits a free-text other-request field of at most 400 characters and returns the text to the
 * caller as the activity result, with no network call. initViews seeds the editor from the
 * "otherRequest" extra and shows how many characters remain. afterTextChanged filters and trims
 * the input. Each exit through finishWithAnimation puts the current text on the launching intent
 * with RESULT_OK.
 */
package com.netease.citydate.ui.activity.information;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.citydate.R;
import com.netease.citydate.ui.activity.SwipeBackActivity;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.TextFilter;

public class EditOtherRequest extends SwipeBackActivity implements
		TextWatcher {
	private EditText editText;
	private TextView countTv;
	// 程序自身修改文字时置位，避免重复处理
	private boolean updatingText = false;

	private void initViews() {
		this.showTitle(this.getString(R.string.otherRequest));
		editText = (EditText) this.findViewById(R.id.editOtherRequestEt);

		countTv = (TextView) this.findViewById(R.id.textCountTv);

		Bundle bundle = this.getIntent().getExtras();
		editText.setText(bundle.getString("otherRequest"));
		// The "otherRequest" extra must be present, or length() on null throws; the cursor starts
		// at the end of the text.
		editText.setSelection(bundle.getString("otherRequest").length());
		// Remaining count; for example, a 380-character seed shows 20.
		countTv.setText(Integer.toString(400 - editText.length()));
		// 限定输入的文字
		editText.addTextChangedListener(this);
	}

	/**
	 * Filtering runs inside the updatingText guard, so the nested call from setText returns at
	 * once and the outer call then computes the count.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// 限定输入的文字
		if (updatingText) {
			return;
		}
		String raw = s.toString();
		if (TextFilter.needsFilter(raw)) {
			int modTextPos = editText.getSelectionStart();
			String mod = TextFilter.filter(raw);
			updatingText = true;
			editText.setText(mod);
			if (modTextPos < 0) {
				editText.setSelection(0);
			} else {
				// Only characters removed before the cursor move it back.
				editText.setSelection(TextFilter.filteredPosition(raw, modTextPos));
			}
			updatingText = false;
		}

		int leftCount = 400 - editText.length();
		countTv.setText(Integer.toString(leftCount));
		if (leftCount < 0) {
			Global.showToast("其他介绍不能超过400字喔~~");
			// The text is cut to 400 in one step; setText runs this method once more without the
			// guard, which then updates the count.
			String str = editText.getText()
					.toString()
					.substring(0,
							400);
			editText.setText(str);
			editText.setSelection(editText.length());
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	// 监听返回键
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back on key release closes through finishWithAnimation so the text is returned; the
		// event still goes on to the base dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {

			this.finishWithAnimation();
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onLeftButtonClick() {
		this.finishWithAnimation();
	}

	/**
	 * Reuses the launching intent as the result, so the caller reads the edited text under the
	 * same "otherRequest" key it sent. RESULT_OK is set even when nothing changed.
	 */
	@Override
	protected void finishWithAnimation() {
		Intent intent = getIntent();
		intent.putExtra("otherRequest", editText.getText().toString());
		setResult(Activity.RESULT_OK, intent);
		super.finishWithAnimation();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_other_request);
		initViews();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count) {
	}
}

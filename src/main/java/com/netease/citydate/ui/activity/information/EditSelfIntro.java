/*
 * Edits the user's self introduction, capped at 400 characters, and saves it to the server.
 * initViews seeds the editor from the "intro" extra and shows the remaining count.
 * afterTextChanged filters each edit and trims any overflow. The save button posts the current
 * text, and onSuccess reports the server's answer and closes the screen.
 */
package com.netease.citydate.ui.activity.information;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.netease.citydate.R;
import com.netease.citydate.login.bean.ApiResult;
import com.netease.citydate.login.ApiUrls;
import com.netease.citydate.login.BizType;
import com.netease.citydate.login.NetConnector;
import com.netease.citydate.network.HttpMethod2;
import com.netease.citydate.network.NetRequestBean;
import com.netease.citydate.network.NetResponseBean;
import com.netease.citydate.ui.activity.SwipeBackActivity;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.TextFilter;

public class EditSelfIntro extends SwipeBackActivity implements TextWatcher {
	private EditText editText;
	private TextView countTv;
	// 程序自身修改文字时置位，避免重复处理
	private boolean updatingText = false;

	private void initViews() {
		this.setTitleWithRightButton(this.getString(R.string.intro),
				this.getString(R.string.save));
		findViewById(R.id.titlebar).setBackgroundResource(
				R.drawable.titlebar_bg_top);
		findViewById(R.id.titlebarRightBtn).setBackgroundResource(
				R.drawable.titlebar_next_text_top_xml);
		editText = (EditText) this.findViewById(R.id.editSelfIntroEt);

		countTv = (TextView) this.findViewById(R.id.textCountTv);

		Bundle bundle = this.getIntent().getExtras();
		editText.setText(bundle.getString("intro"));
		// The "intro" extra must be present, or length() on null throws.
		editText.setSelection(bundle.getString("intro").length());
		countTv.setText(Integer.toString(400 - editText.length()));
		// 限定输入的文字
		editText.addTextChangedListener(this);
	}

	/**
	 * Sends the text exactly as the editor holds it, after any filtering and trimming, as the
	 * single "intro" parameter.
	 */
	private void submitIntro() {
		NetRequestBean requestBean = new NetRequestBean();
		requestBean.setUrl(ApiUrls.updateUserIntroUrl);
		requestBean.setBizType(BizType.UPDATEUSERINTRO);
		requestBean.setRequestHttpType(HttpMethod2.Post);
		requestBean.addParameter("intro", editText.getText().toString());

		new NetConnector(EditSelfIntro.this, apiCallbackHandler, requestBean)
				.execute();
	}
	
	/**
	 * After a non-error result, success needs key "userintro" with value "0". Any other value
	 * shows the failure toast, and both cases close the screen. Any other key leaves the screen
	 * open.
	 */
	@Override
	public void onSuccess(BizType bizType, Bundle bundle) {
		NetResponseBean bean = (NetResponseBean) bundle
				.getSerializable("netResponseBean");
		Gson gson = new Gson();
		ApiResult apiResult = gson.fromJson(bean.getResponseString(),
				ApiResult.class);
		if (handleErrorResult(apiResult)) {
			redirectToLogin();
			return ;
		}
		if (bizType == BizType.UPDATEUSERINTRO) {
			if ("userintro".equalsIgnoreCase(apiResult.getKey())) {
				if ("0".equalsIgnoreCase(apiResult.getValue())) {
					Global.showToast("更新个人介绍成功！");
					Global.home.openPersonalCenter();
				} else {
					Global.showToast("更新个人介绍失败！");
				}

				finishWithAnimation();
			}
		}
	}
	
	/**
	 * A filtered setText happens under the guard, so its nested call returns at once and this call
	 * goes on to compute the count. For example, pasting up to 405 characters gives -5, a toast
	 * and a cut to 400. The re-entered call then finds 0 left and shows 0.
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
			Global.showToast("自我介绍不能超过400字喔~~");
			// The text is cut to 400 in one step; setText re-enters this method once, which then
			// updates the count.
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

	@Override
	protected void onRightButtonClick() {
		submitIntro();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_self_intro);
		initViews();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count) {
	}
}

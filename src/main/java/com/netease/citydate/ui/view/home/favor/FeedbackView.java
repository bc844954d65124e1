/*
 * Lets the user write a feedback message, pick one of two categories and attach photos, then sends
 * it all as one POST request. The tab clicks set currentType, the text watcher filters and limits
 * the text and keeps the counter label current, and the gallery listener keeps the photo count
 * label current. submitFeedback reads these three pieces of state and starts a NetConnector with
 * this view's handler. The reply arrives in onSuccess, which on success clears the photos and
 * switches Home to the member recommendation view.
 */
package com.netease.citydate.ui.view.home.favor;

import com.google.gson.Gson;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.citydate.R;
import com.netease.citydate.login.ApiUrls;
import com.netease.citydate.login.BizType;
import com.netease.citydate.login.NetConnector;
import com.netease.citydate.login.bean.MarkerBean;
import com.netease.citydate.network.HttpMethod2;
import com.netease.citydate.network.NetRequestBean;
import com.netease.citydate.network.NetResponseBean;
import com.netease.citydate.network.ReturnType;
import com.netease.citydate.ui.activity.Home;
import com.netease.citydate.ui.util.TouchUtil;
import com.netease.citydate.ui.util.task.TaskHandler;
import com.netease.citydate.ui.view.home.HomeBaseView;
import com.netease.citydate.ui.view.widget.GridGalleryEditorView;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.StringUtil;
import com.netease.citydate.util.TextFilter;

/**
 * Feedback form with two categories, at most 400 characters of text and up to 4 photos. Submitting
 * posts to sendSuggestUrl, and the reply comes back through onSuccess or onError.
 */
@SuppressLint("ViewConstructor")
public class FeedbackView extends HomeBaseView {
	
	private Button backButton;
	private View submitButton;
	/**
	 * Built with this view and handed to every NetConnector that submitFeedback starts.
	 */
	private Handler handler = new TaskHandler(this);
	private GridGalleryEditorView photoGallery;
	private TextView photoCountText;
	private LinearLayout aboutFunctionLayout, aboutChargeLayout;

	private TextView aboutFunctionText, aboutChargeText;
	public EditText opinionEditText;
	private TextView wordCountText;

	/**
	 * The two ctype values sent with the request; the function tab's value is the default until a
	 * tab is tapped.
	 */
	private final int functionType = 6;
	private final int chargeType = 8;
	
	private int currentType = functionType;
	private InputMethodManager inputMethodManager;
	
	public FeedbackView(Home home) {
		super(home);
		initView(home);
		inputMethodManager = (InputMethodManager) Global.context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	private void initView(final Home home) {
		// Inflated without attaching so the listeners can be wired first; addView at the end of
		// this method attaches it.
		View view = LayoutInflater.from(home).inflate(R.layout.home_opinion_feedback, this, false);
		backButton = (Button) view.findViewById(R.id.functionBtn);
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Ignores the tap unless TouchUtil.isClick accepts the press and latest positions
				// that Home records. The same check guards every button here.
				if (!TouchUtil.isClick(home.downX, home.downY, home.lastRawX, home.lastRawY)) {
					return;
				}
				// Hides the soft keyboard before Home shows the function list, so it is not left
				// open.
				hideKeyboard();
				home.showFunctionList();
			}
		});
		
		submitButton = view.findViewById(R.id.feedbackSummitBtn);
		submitButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!TouchUtil.isClick(home.downX, home.downY, home.lastRawX, home.lastRawY)) {
					return;
				}
				submitFeedback();
			}
		});
		photoGallery = (GridGalleryEditorView) view.findViewById(R.id.gallery_view);
		photoCountText = (TextView) view.findViewById(R.id.tv_photo_count);
		
		// Four columns and a limit of four photos, matching the 4 shown as the maximum in the
		// count label.
		photoGallery.setColumnCount(4);
		photoGallery.setMaxSelectImageSize(4);
		photoGallery.setAutoHide(false);
		photoGallery.setOnDataChangeListener(new GridGalleryEditorView.OnDataChangeListener() {
			
			@Override
			public void onDataChanged(int size) {
				// Fills the label with the current photo count and the fixed maximum of 4, for
				// example 2 and 4 after two photos are picked.
				photoCountText.setText(getResources().getString(R.string.title_photo_count, size, 4));
			}
		});
		photoGallery.setVisibility(View.VISIBLE);
		photoGallery.clearPhotos();
		
		aboutFunctionLayout = (LinearLayout) view.findViewById(R.id.aboutFunctionTabLL);
		aboutFunctionText = (TextView) view.findViewById(R.id.aboutFunctionTv);
		aboutFunctionText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TouchUtil.isClick(home.downX, home.downY, home.lastRawX, home.lastRawY)) {
					return;
				}
				aboutFunctionLayout.setVisibility(View.VISIBLE);
				// INVISIBLE rather than GONE keeps the hidden tab's layout space, so the tab row
				// does not shift when switching.
				aboutChargeLayout.setVisibility(View.INVISIBLE);
				currentType = functionType;
			}
		});
		
		aboutChargeLayout = (LinearLayout) view.findViewById(R.id.aboutChargeTabLL);
		aboutChargeText = (TextView) view.findViewById(R.id.aboutChargeTv);
		aboutChargeText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TouchUtil.isClick(home.downX, home.downY, home.lastRawX, home.lastRawY)) {
					return;
				}
				aboutFunctionLayout.setVisibility(View.INVISIBLE);
				aboutChargeLayout.setVisibility(View.VISIBLE);
				currentType = chargeType;
			}
		});
		
		opinionEditText = (EditText) view.findViewById(R.id.opinionFeedbackEt);
		wordCountText = (TextView) view.findViewById(R.id.feedBacktextCountTv);
		// Sets the counter before the watcher is attached; with an empty field it shows 400.
		wordCountText.setText(Integer.toString(400 - opinionEditText.length()));
		
		opinionEditText.addTextChangedListener(textWatcher);
		addView(view);
	}
	
	TextWatcher textWatcher = new TextWatcher() {
		
		// Guards against re-entry while the filtered text is written back
		private boolean updating = false;
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			if (updating) {
				return;
			}
			String inputStr = s.toString();
			
			if (TextFilter.needsFilter(inputStr)) {
				// Cursor position before filtering, or -1 when there is none, which the branch
				// below maps to 0.
				int selectionStart = opinionEditText.getSelectionStart();
				int originalLen = inputStr.length();
				inputStr = TextFilter.filter(inputStr);
				int newLen = inputStr.length();
				
				updating = true;
				opinionEditText.setText(inputStr);
				
				if (selectionStart < 0) {
					opinionEditText.setSelection(0);
				}else {
					// Moves the cursor back by the number of removed characters: cursor 7 in a
					// 7-character text with 1 character filtered out becomes 6.
					opinionEditText.setSelection(selectionStart - (originalLen - newLen));
				}
				updating = false;
			}
			
			// Read from the field, not from s, because the filter above may have replaced its
			// text.
			int textLength = opinionEditText.length();
			int remainInputText = 400 - textLength;
			
			wordCountText.setText(Integer.toString(remainInputText));
			
			// The text is cut to 400 in one pass, and this setText is wrapped in the flag, so a
			// paste that overshoots shows one toast and the counter is then set for the cut text.
			if (remainInputText < 0) {
				Global.showToast("系统反馈不能超过400字喔~~");
				String trimerStr = opinionEditText.getText().toString();
				// Keeps the first 400 characters, so pasting 450 characters into an empty field
				// drops the last 50 and places the cursor at the end.
				trimerStr = trimerStr.substring(0, 400);
				updating = true;
				opinionEditText.setText(trimerStr);
				opinionEditText.setSelection(opinionEditText.length());
				updating = false;
				wordCountText.setText(Integer.toString(400 - opinionEditText.length()));
			}
		}
	};

	/**
	 * Sends nothing and only shows a toast when StringUtil reports the text as empty. Otherwise it
	 * posts the category, text and carrier name, plus the photos under photoList only when the
	 * gallery holds at least one.
	 */
	private void submitFeedback() {
		String message = opinionEditText.getText().toString();
		if (StringUtil.isEmptyString(message)) {
			Global.showToast("系统反馈不能为空噢~");
			return;
		}
		hideKeyboard();
		NetRequestBean request = new NetRequestBean();
		request.setUrl(ApiUrls.sendSuggestUrl);
		request.setBizType(BizType.USERFEEDBACK);
		request.setRequestHttpType(HttpMethod2.Post);
		
		if (photoGallery.getPhotos() != null && !photoGallery.getPhotos().isEmpty()) {
			request.setPhotoItemList("photoList", photoGallery.getPhotos());
		}
		
		// Sends the value of whichever tab was tapped last, as a string.
		request.addParameter("ctype", currentType + "");
		request.addParameter("content", message);
		request.addParameter("carrierName", Global.getCarrierName());
		
		Global.getCarrierName();
		
		NetConnector connector = new NetConnector(Global.home, handler, request);
		connector.execute();
	}
	
	/**
	 * Clears only the text; the watcher then resets the counter to 400, while the photos and the
	 * selected tab stay as they are.
	 */
	public void clearInput() {
		opinionEditText.setText("");
	}
	
	@Override
	public void onSuccess(BizType bizType, Bundle data) {
		if (bizType == BizType.USERFEEDBACK) {
			NetResponseBean netResponseBean = (NetResponseBean) data.getSerializable("netResponseBean");
			Gson jsonParser = new Gson();
			MarkerBean result = jsonParser.fromJson(netResponseBean.getResponseString(), MarkerBean.class);
			if ("sendsuggest".equalsIgnoreCase(result.getKey())) {
				if ("0".equalsIgnoreCase(result.getValue())) {
					photoGallery.clearPhotos();
					Global.showToast("发送成功，请留意系统消息回复");
					Global.home.functionList.setFocusedItem(Global.home.functionList.memberRecommendView, false);
					Global.home.openView("memberRecommendView");
				}else {
					Global.showToast("操作失败！");
				}
			}
		}
	}
	
	@Override
	public void onResult(ReturnType ret, BizType bizType, Bundle data) {
		super.onResult(ret, bizType, data);
	}
	
	/**
	 * Uses this view's window token, so it takes effect while the view is attached to a window.
	 */
	public void hideKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
	}
	
	@Override
	public void onCancel(BizType bizType, Bundle data) {
	}
	
	@Override
	public void onError(BizType bizType, Bundle data) {
		// Shows a retry toast and keeps the text and photos so the user can submit again.
		Global.showToast("反馈失败，请再尝试。");
	}

}

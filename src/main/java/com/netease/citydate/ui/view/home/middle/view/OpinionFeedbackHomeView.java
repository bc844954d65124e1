/*
 * Shows a feedback form with a text box capped at 400 characters, a four-photo picker and two tabs
 * that choose the feedback category, and posts it to the suggestion endpoint. Tapping a tab sets
 * feedbackType, which submitFeedback later sends as ctype together with the text, the carrier name
 * and any photos. The text watcher filters and trims the input and keeps the remaining-characters
 * label current. A reply with value "0" clears the photos and switches the home screen to the
 * member recommendation view.
 */
package com.netease.citydate.ui.view.home.middle.view;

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

import com.google.gson.Gson;
import com.netease.citydate.R;
import com.netease.citydate.login.ApiUrls;
import com.netease.citydate.login.BizType;
import com.netease.citydate.login.NetConnector;
import com.netease.citydate.login.bean.MarkerBean;
import com.netease.citydate.network.HttpMethod2;
import com.netease.citydate.network.NetRequestBean;
import com.netease.citydate.network.NetResponseBean;
import com.netease.citydate.network.ReturnType;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.StringUtil;
import com.netease.citydate.util.TextFilter;
import com.netease.citydate.ui.activity.Home;
import com.netease.citydate.ui.util.TouchUtil;
import com.netease.citydate.ui.util.task.TaskHandler;
import com.netease.citydate.ui.view.home.HomeBaseView;
import com.netease.citydate.ui.view.widget.GridGalleryEditorView;

@SuppressLint("ViewConstructor")
public class OpinionFeedbackHomeView extends HomeBaseView {
    public EditText feedbackInput;
    private Button functionButton;
    private View submitButton;
    private GridGalleryEditorView photoGallery;
    private TextView photoCountView;
    private TextView functionTabText; //功能反馈
    private TextView chargeTabText;	  //收费反馈
    private LinearLayout functionTabLayout;
    private LinearLayout chargeTabLayout;
    private TextView textCountView;
    /**
     * Handler passed to every NetConnector this view starts, so the replies come back to the
     * callbacks below.
     */
    private Handler handler = new TaskHandler(this);
    /**
     * The two category codes sent as the ctype parameter; feedbackType always holds one of them
     * and starts on the function tab's value, 6.
     */
    private final int functionType = 6;
    private final int chargeType = 8;
    private int feedbackType = functionType;
    private InputMethodManager inputMethodManager;

    public OpinionFeedbackHomeView(Home home) {
        super(home);
        initViews(home);
        inputMethodManager = (InputMethodManager) Global.context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void initViews(final Home home) {
        View view = LayoutInflater.from(home).inflate(R.layout.home_opinion_feedback, this, false);

        functionButton = (Button) view.findViewById(R.id.functionBtn);
        functionButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each click handler in this view returns early unless TouchUtil.isClick accepts
                // the down position and the last raw position that Home recorded for the current
                // touch.
                if (!TouchUtil.isClick(home.downX, home.downY, home.lastRawX, home.lastRawY)) {
                    return;
                }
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
        photoCountView = (TextView) view.findViewById(R.id.tv_photo_count);
        // The count label in onDataChanged passes the same 4 as its limit, so the column count,
        // the photo cap and that label change together.
        photoGallery.setColumnCount(4);
        photoGallery.setMaxSelectImageSize(4);
        photoGallery.setAutoHide(false);
        photoGallery.setOnDataChangeListener(new GridGalleryEditorView.OnDataChangeListener() {
            @Override
            public void onDataChanged(int size) {
                // size is the gallery's current photo count; for example, two photos fill the
                // string's placeholders with 2 and 4.
                photoCountView.setText(getResources().getString(R.string.title_photo_count, size, 4));
            }
        });
        photoGallery.setVisibility(View.VISIBLE);
        photoGallery.clearPhotos();

        functionTabLayout = (LinearLayout) view.findViewById(R.id.aboutFunctionTabLL);
        functionTabText = (TextView) view.findViewById(R.id.aboutFunctionTv);
        functionTabText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!TouchUtil.isClick(home.downX, home.downY, home.lastRawX, home.lastRawY)) {
                    return;
                }
                // The selected tab is marked by showing its layout and making the other INVISIBLE,
                // which keeps that layout's space so the tab row does not shift.
                functionTabLayout.setVisibility(View.VISIBLE);
                chargeTabLayout.setVisibility(View.INVISIBLE);
                feedbackType = functionType;
            }
        });
        chargeTabLayout =(LinearLayout) view.findViewById(R.id.aboutChargeTabLL);
        chargeTabText = (TextView) view.findViewById(R.id.aboutChargeTv);
        chargeTabText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!TouchUtil.isClick(home.downX, home.downY, home.lastRawX, home.lastRawY)) {
                    return;
                }
                functionTabLayout.setVisibility(View.INVISIBLE);
                chargeTabLayout.setVisibility(View.VISIBLE);
                feedbackType = chargeType;
            }
        });

        feedbackInput = (EditText) view.findViewById(R.id.opinionFeedbackEt);

        textCountView = (TextView) view.findViewById(R.id.feedBacktextCountTv);
        // Sets the starting count, 400 when the box starts empty; from then on the watcher keeps
        // it current.
        textCountView.setText(Integer.toString(TEXT_COUNT_MAX_LEN - feedbackInput.length()));
        feedbackInput.addTextChangedListener(textWatcher);
        addView(view);
    }

    private void submitFeedback() {
        String content = feedbackInput.getText().toString();
        // StringUtil.isEmptyString decides what counts as empty; in that case a toast is shown and
        // no request is built.
        if (StringUtil.isEmptyString(content)) {
            Global.showToast("系统反馈不能为空噢~");
            return;
        }
        hideKeyboard();
        NetRequestBean request = new NetRequestBean();
        request.setUrl(ApiUrls.sendSuggestUrl);
        request.setBizType(BizType.USERFEEDBACK);
        request.setRequestHttpType(HttpMethod2.Post);
        // The photoList part is attached only when the gallery returns a non-empty list; with null
        // or an empty list only the text fields are sent.
        if (photoGallery.getPhotos() != null && !photoGallery.getPhotos().isEmpty()) {
            request.setPhotoItemList("photoList", photoGallery.getPhotos());
        }
        // ctype carries the selected tab's code as a string, "6" for function feedback or "8" for
        // charge feedback.
        request.addParameter("ctype", feedbackType + "");
        request.addParameter("content", content);
        request.addParameter("carrierName", Global.getCarrierName());
        Global.getCarrierName();
        new NetConnector(Global.home, handler, request).execute();
    }

    /**
     * Empties the text box; setText runs the watcher, which resets the count to 400. onSuccess
     * does not call this, so the text stays after a successful send.
     */
    public void clearInput() {
        feedbackInput.setText("");
    }

    @Override
    public void onSuccess(BizType bizType, Bundle bundle) {
        // A reply is acted on only when its key is sendsuggest: value "0" means success and any
        // other value shows the failure toast, while a reply with a different key is ignored.
        if (bizType == BizType.USERFEEDBACK) {
            NetResponseBean httpResponse = (NetResponseBean) bundle.getSerializable("netResponseBean");
            MarkerBean result = new Gson().fromJson(httpResponse.getResponseString(), MarkerBean.class);
            if ("sendsuggest".equalsIgnoreCase(result.getKey())) {
                if ("0".equalsIgnoreCase(result.getValue())) {
                    // Clears the photos, marks the member recommendation entry in the function
                    // list and opens that view, so the user leaves the feedback screen.
                    photoGallery.clearPhotos();
                    Global.showToast("发送成功，请留意系统消息回复");
                    Global.home.functionList.setFocusedItem(Global.home.functionList.memberRecommendView, false);
                    Global.home.openView("memberRecommendView");
                } else {
                    Global.showToast("操作失败！");
                }
            }
        }
    }

    @Override
    public void onError(BizType bizType, Bundle bundle) {
        // Every error reply shows the same retry toast, whatever its bizType.
        Global.showToast("反馈失败，请再尝试。");
    }

    @Override
    public void onResult(ReturnType netError, BizType bizType, Bundle bundle) {
        super.onResult(netError, bizType, bundle);
    }

    /**
     * A cancelled request changes nothing on this screen.
     */
    @Override
    public void onCancel(BizType bizType, Bundle bundle) {

    }

    /**
     * Used by the watcher and the initial count. The toast text spells out 400, so both must
     * change together.
     */
    private final int TEXT_COUNT_MAX_LEN = 400;

    /**
     * Filters and limits the text after each edit. isUpdating stops the setText in the filter step
     * from running the filter and count again for the text it has just written.
     */
    TextWatcher textWatcher = new TextWatcher() {
        private boolean isUpdating = false;

        public void afterTextChanged(Editable editable) {
            if (isUpdating) {
                return;
            }

            String rawText = editable.toString();
            if (TextFilter.needsFilter(rawText)) {
                // The cursor moves back by the number of characters removed; for example, with the
                // cursor at 10 in a 20-character text that filters to 17 characters, it is set to
                // 7. A negative selection start puts the cursor at 0.
                int index = feedbackInput.getSelectionStart();
                int oriLen = rawText.length();
                String newStr = TextFilter.filter(rawText);

                int newLen = newStr.length();
                isUpdating = true;
                feedbackInput.setText(newStr);
                if (index < 0) {
                    feedbackInput.setSelection(0);
                } else {
                    feedbackInput.setSelection(index - (oriLen - newLen));
                }
                isUpdating = false;
            }
            // Counts down from the limit: 385 characters leave 15, while a paste that reaches 405
            // gives -5, which shows the over-limit toast and cuts the text back to 400.
            int leftLen = TEXT_COUNT_MAX_LEN - feedbackInput.length();
            textCountView.setText(Integer.toString(leftLen));
            if (leftLen < 0) {
                Global.showToast("系统反馈不能超过400字喔~~");
                String overString = feedbackInput.getText().toString();
                // Cuts the text to the limit in one step. Because isUpdating is not set here,
                // setText runs this watcher once more, which refilters and updates the count.
                overString = overString.substring(0, TEXT_COUNT_MAX_LEN);
                feedbackInput.setText(overString);
                // Puts the cursor at the end of the trimmed text.
                feedbackInput.setSelection(feedbackInput.length());
            }
        }

        // Only afterTextChanged does any work; TextWatcher requires the other two callbacks, and
        // they are left empty.
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }
    };

    /*
      关闭键盘事件
     */
    public void hideKeyboard() {
        ((InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                getWindowToken(), 0);
    }
}

/*
 * ListView whose first row is a header hidden by negative top padding; dragging down while at the
 * top reveals it. onTouchEvent tracks startY, pulling and refreshing, and lets the list scroll
 * normally whenever no pull is under way. After onRefresh, the caller must call onRefreshComplete,
 * which hides the header again and re-enables pulling.
 */
package com.netease.citydate.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.citydate.ui.util.DisplayUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉加载更早内容的ListView：在顶部下拉露出头部，松开后回调onRefresh，直到onRefreshComplete
 */
public class PullToRefreshListView extends ListView {
	public interface OnRefreshListener {
		void onRefresh();
	}

	public LinearLayout headerView;
	private TextView tipText;
	private TextView updatedText;
	private OnRefreshListener listener;
	/**
	 * Used only for the last-updated line; setLastUpdatedDateFormat replaces it.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private boolean showLastUpdated;
	private boolean refreshing;
	private boolean pulling;
	private int headerHeight;
	/**
	 * -1 means no pull start is recorded for the current gesture.
	 */
	private float startY = -1;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerHeight = DisplayUtil.dip2px(50);
		headerView = new LinearLayout(context);
		headerView.setOrientation(LinearLayout.VERTICAL);
		headerView.setGravity(Gravity.CENTER);
		tipText = new TextView(context);
		updatedText = new TextView(context);
		updatedText.setVisibility(GONE);
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setGravity(Gravity.CENTER);
		box.addView(tipText);
		box.addView(updatedText);
		headerView.addView(box, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, headerHeight));
		// The header cannot be selected and counts as position 0, which is why setSelection shifts
		// by one.
		addHeaderView(headerView, null, false);
		// Padding of -headerHeight moves the header's whole 50dp box out of view.
		setHeaderPadding(-headerHeight);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void setShowLastUpdatedText(boolean show) {
		showLastUpdated = show;
	}

	public void setLastUpdatedDateFormat(SimpleDateFormat format) {
		dateFormat = format;
	}

	public void onRefreshComplete() {
		refreshing = false;
		if (showLastUpdated) {
			updatedText.setText("最后更新：" + dateFormat.format(new Date()));
			updatedText.setVisibility(VISIBLE);
		}
		setHeaderPadding(-headerHeight);
	}

	// Positions given by callers count list items only, not the pull header.
	@Override
	public void setSelection(int position) {
		// For example setSelection(0) selects ListView position 1, the first adapter row.
		super.setSelection(position + 1);
	}

	private boolean atTop() {
		// At the top means the header row is first and its top is not cut off; an empty list also
		// counts.
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
	}

	private void setHeaderPadding(int top) {
		headerView.setPadding(0, top, 0, 0);
	}

	// The header follows half the finger's distance; a release past its full height refreshes.
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return super.onTouchEvent(ev);
		}
		int action = ev.getAction();
		// A move with no recorded start, e.g. after a gesture began away from the top, starts
		// tracking from here.
		if (action == MotionEvent.ACTION_DOWN || (startY < 0 && action == MotionEvent.ACTION_MOVE)) {
			startY = atTop() ? ev.getY() : -1;
		} else if (action == MotionEvent.ACTION_MOVE) {
			// The header follows half the drag: a 160 px drag gives pull 80, and with headerHeight
			// 100 px the padding is -20; dragging upward clamps pull to 0.
			int pull = Math.max(0, (int) (ev.getY() - startY) / 2);
			if (pulling || (pull > 0 && atTop())) {
				if (!pulling) {
					pulling = true;
					// A cancel copy makes ListView drop its own press and scroll tracking before
					// the header takes over.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				setHeaderPadding(pull - headerHeight);
				tipText.setText(pull > headerHeight ? "松开加载更多" : "下拉加载更多");
				return true;
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			boolean pulled = pulling;
			pulling = false;
			if (pulled) {
				// The release test uses the same half distance: a 210 px drag gives 105, which is
				// past a 100 px header and refreshes.
				if (action == MotionEvent.ACTION_UP && (ev.getY() - startY) / 2 > headerHeight) {
					refreshing = true;
					// Padding 0 shows the whole header while loading.
					setHeaderPadding(0);
					tipText.setText("加载中...");
					if (listener != null) {
						listener.onRefresh();
					}
				} else {
					setHeaderPadding(-headerHeight);
				}
				startY = -1;
				return true;
			}
			startY = -1;
		}
		return super.onTouchEvent(ev);
	}
}

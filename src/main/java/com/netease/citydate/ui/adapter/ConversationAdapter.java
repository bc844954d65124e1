/*
 * Builds conversation rows in code and forwards their clicks to LeaveMessageListView. Each row is
 * a RelativeLayout holding the content line (id 1) and a dimming overlay aligned to it. The
 * ViewHolder hangs on the content line, while the row, avatar and check button carry the position
 * as their tag. getView rebinds every field on each call, and checkedPositions decides which
 * overlays show. setListener must be called before any tap, since the click handlers call listener
 * directly.
 */
package com.netease.citydate.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.citydate.R;
import com.netease.citydate.login.bean.ChatMessage;
import com.netease.citydate.ui.util.DisplayUtil;
import com.netease.citydate.ui.util.ShapeUtil;
import com.netease.citydate.ui.view.home.leavemessage.LeaveMessageListView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 留言会话列表Adapter：每行一个会话。行、头像和查看按钮都以位置为tag，点击回调到LeaveMessageListView
 */
public class ConversationAdapter extends BaseAdapter implements View.OnClickListener,
		View.OnLongClickListener {
	/**
	 * Positions checked in edit mode; each shows the fgRL overlay.
	 */
	public Set<Integer> checkedPositions = new HashSet<Integer>();
	private Context context;
	/**
	 * Held by reference; after setConversations swaps it, the list view shows the new data only
	 * once notifyDataSetChanged is called.
	 */
	private List<ChatMessage> conversations;
	private LeaveMessageListView listener;

	public ConversationAdapter(Context context, List<ChatMessage> conversations) {
		this.context = context;
		this.conversations = conversations;
	}

	public void setListener(LeaveMessageListView listener) {
		this.listener = listener;
	}

	public void setConversations(List<ChatMessage> conversations) {
		this.conversations = conversations;
	}

	/**
	 * Puts a row that was moved sideways back to its resting place.
	 */
	public void restoreItem(View row) {
		// Resets the row's scroll offset, so content shifted sideways by scrolling shows at x 0
		// again.
		row.scrollTo(0, 0);
	}

	static class ViewHolder {
		ImageView photoView;
		TextView nickView;
		TextView contentView;
		TextView timeView;
		TextView unreadView;
		Button checkButton;
		View selectedLayer;
	}

	@Override
	public int getCount() {
		return conversations.size();
	}

	@Override
	public Object getItem(int position) {
		return conversations.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes when conversations are inserted or removed.
		return position;
	}

	/**
	 * Adds a single-line text view that ends in an ellipsis when too long; the size is in sp.
	 */
	private TextView addText(LinearLayout parent, int color, int sp) {
		TextView tv = new TextView(context);
		tv.setTextColor(color);
		tv.setTextSize(sp);
		tv.setSingleLine(true);
		tv.setEllipsize(TextUtils.TruncateAt.END);
		parent.addView(tv);
		return tv;
	}

	// The check button sits in the content line, so the row is its grandparent.
	private View createRow() {
		ViewHolder holder = new ViewHolder();
		// The 10dp padding also sets the unread badge's size, 2 × pad = 20dp.
		int pad = DisplayUtil.dip2px(10);
		RelativeLayout row = new RelativeLayout(context);
		LinearLayout content = new LinearLayout(context);
		// Id 1 is the anchor for the overlay's ALIGN_TOP and ALIGN_BOTTOM rules.
		content.setId(1);
		content.setGravity(Gravity.CENTER_VERTICAL);
		content.setPadding(pad, pad, pad, pad);
		holder.photoView = new ImageView(context);
		holder.photoView.setOnClickListener(this);
		int side = DisplayUtil.dip2px(48);
		content.addView(holder.photoView, new LinearLayout.LayoutParams(side, side));
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setPadding(pad, 0, pad, 0);
		holder.nickView = addText(texts, Color.BLACK, 16);
		holder.contentView = addText(texts, Color.DKGRAY, 14);
		holder.timeView = addText(texts, Color.GRAY, 12);
		content.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		holder.unreadView = new TextView(context);
		holder.unreadView.setTextColor(Color.WHITE);
		holder.unreadView.setGravity(Gravity.CENTER);
		holder.unreadView.setBackgroundDrawable(ShapeUtil.createDrawable(Color.RED, pad));
		content.addView(holder.unreadView, new LinearLayout.LayoutParams(2 * pad, 2 * pad));
		holder.checkButton = new Button(context);
		// The shared resource id lets onClick tell this button apart from the row.
		holder.checkButton.setId(R.id.checkBtn);
		holder.checkButton.setText("查看");
		holder.checkButton.setOnClickListener(this);
		content.addView(holder.checkButton);
		row.addView(content, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		holder.selectedLayer = new RelativeLayout(context);
		holder.selectedLayer.setId(R.id.fgRL);
		holder.selectedLayer.setBackgroundColor(0x55000000);
		// Height 0 plus top and bottom alignment to the content line makes the overlay cover
		// exactly that line.
		RelativeLayout.LayoutParams layerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		layerParams.addRule(RelativeLayout.ALIGN_TOP, 1);
		layerParams.addRule(RelativeLayout.ALIGN_BOTTOM, 1);
		row.addView(holder.selectedLayer, layerParams);
		// The holder goes on the content line because the row's own tag is the position.
		content.setTag(holder);
		row.setOnClickListener(this);
		row.setOnLongClickListener(this);
		return row;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = createRow();
		}
		// Child 0 is the content line because it was added to the row first.
		ViewHolder holder = (ViewHolder) ((ViewGroup) convertView).getChildAt(0).getTag();
		ChatMessage message = conversations.get(position);
		// Tags are reset on each bind because a recycled row may now show another position.
		convertView.setTag(position);
		holder.photoView.setTag(position);
		holder.checkButton.setTag(position);
		holder.nickView.setText(message.getNick());
		holder.contentView.setText(MessageAdapter.toEmojiText(context.getResources(), message.getContent(),
				(int) holder.contentView.getTextSize()));
		holder.timeView.setText(message.getDtime());
		// The unread count is turned into text; it is hidden below when zero or negative.
		holder.unreadView.setText("" + message.getUnread());
		holder.unreadView.setVisibility(message.getUnread() > 0 ? View.VISIBLE : View.GONE);
		// Conversations that are not free need the balance check before they open.
		holder.checkButton.setVisibility("1".equalsIgnoreCase(message.getFree()) ? View.GONE : View.VISIBLE);
		// Overlay visibility follows the position set, so the checked state stays correct when
		// rows are recycled.
		holder.selectedLayer.setVisibility(checkedPositions.contains(position) ? View.VISIBLE : View.GONE);

		MessageAdapter.showAvatar(holder.photoView, message.getSex(), message.getUrl());
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// The avatar is the only ImageView; the check button is matched by id; anything else,
		// which is the row itself, counts as an item tap.
		if (v instanceof ImageView) {
			listener.openUserInfo(v);
		} else if (v.getId() == R.id.checkBtn) {
			listener.onChargeClick(v);
		} else {
			listener.onItemClick(v);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		listener.onItemLongClick(v);
		// Returning true consumes the long press, so no ordinary click follows it.
		return true;
	}
}

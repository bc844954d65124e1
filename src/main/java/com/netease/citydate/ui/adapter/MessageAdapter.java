/*
 * Renders chat messages as bubbles: the user's own on the right in pink, the other person's on the
 * left in white. Comparing the sender with myId picks the side and also serves as the view type,
 * so a recycled row always matches its side. Content goes through toEmojiText, then URLs become
 * spans that call leaveMessage.openLink. Own messages that are sending or failed get a status
 * label. Clicks read the position from view tags and route by view id to LeaveMessage, so
 * setLeaveMessage must be called before any click or link.
 */
package com.netease.citydate.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.citydate.R;
import com.netease.citydate.emoji.EmojiCatalog;
import com.netease.citydate.emoji.LoveEmojiCatalog;
import com.netease.citydate.login.bean.ChatMessage;
import com.netease.citydate.ui.activity.leavemessage.LeaveMessage;
import com.netease.citydate.ui.bitmap.BitmapCallback;
import com.netease.citydate.ui.bitmap.BitmapLoader;
import com.netease.citydate.ui.bitmap.BitmapSource;
import com.netease.citydate.ui.util.DisplayUtil;
import com.netease.citydate.ui.util.ShapeUtil;
import com.netease.citydate.util.Global;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;

/**
 * 留言聊天气泡：自己的消息在右，对方的在左；点击、长按、重发和链接回调到LeaveMessage
 */
public class MessageAdapter extends BaseAdapter implements View.OnClickListener,
		View.OnLongClickListener {
	/**
	 * Ids for the three clickable views in each line; onClick routes by them, and a bubble tap
	 * falls to its last branch.
	 */
	private static final int PHOTO = 1, BUBBLE = 2, STATUS = 3;
	private Context context;
	private List<ChatMessage> messages;
	/**
	 * A message is the user's own when its sender equals this id.
	 */
	private long myId;
	private String myAvatarUrl;
	private String opponentAvatarUrl;
	private LeaveMessage leaveMessage;

	public MessageAdapter(Context context, List<ChatMessage> messages, long myId, long opponentId,
			String myAvatarUrl, String opponentAvatarUrl) {
		this.context = context;
		this.messages = messages;
		this.myId = myId;
		this.myAvatarUrl = myAvatarUrl;
		this.opponentAvatarUrl = opponentAvatarUrl;
	}

	public void setLeaveMessage(LeaveMessage leaveMessage) {
		this.leaveMessage = leaveMessage;
	}

	public void setMessages(List<ChatMessage> messages) {
		this.messages = messages;
	}

	/**
	 * Every "[...]" token known to an emoji catalog becomes its image: small emoji at the given
	 * size, love emoji a fifth of the screen wide, as in their pickers.
	 */
	public static SpannableString toEmojiText(Resources res, String text, int size) {
		// Null text is treated as empty, giving an empty span.
		text = text == null ? "" : text;
		SpannableString span = new SpannableString(text);
		// Each "[" starts a candidate that ends at the next "]"; for "[a[b]" the first token
		// "[a[b]" matches nothing, then the scan from index 2 finds "[b]".
		for (int start = text.indexOf("["); start != -1; start = text.indexOf("[", start + 1)) {
			int end = text.indexOf("]", start);
			if (end > start) {
				String token = text.substring(start, end + 1);
				Integer resId = EmojiCatalog.getEmojiResIds().get(token);
				// The small catalog is tried first; only a love emoji gets side = screen width /
				// 5, e.g. 1080 px gives 216 px.
				int side = size;
				if (resId == null) {
					resId = LoveEmojiCatalog.getEmojiResIds().get(token);
					side = Global.getScreenWidth() / 5;
				}
				if (resId != null) {
					Drawable d = res.getDrawable(resId);
					// An ImageSpan draws its drawable at its bounds, so these set the emoji's
					// on-screen size.
					d.setBounds(0, 0, side, side);
					span.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), start, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		return span;
	}

	static class ViewHolder {
		TextView timeView;
		ImageView photoView;
		TextView bubbleView;
		TextView statusView;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types, 0 for the opponent and 1 for the user, which is the full range
		// getItemViewType returns.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return messages.get(position).getSender() == myId ? 1 : 0;
	}

	private View createRow(boolean mine) {
		ViewHolder holder = new ViewHolder();
		int pad = DisplayUtil.dip2px(8);
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.VERTICAL);
		row.setPadding(pad, pad, pad, pad);
		holder.timeView = new TextView(context);
		holder.timeView.setTextColor(Color.GRAY);
		holder.timeView.setTextSize(12);
		holder.timeView.setGravity(Gravity.CENTER);
		row.addView(holder.timeView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		LinearLayout line = new LinearLayout(context);
		// The line's gravity pushes the bubble to the right edge for own messages and to the left
		// for others.
		line.setGravity((mine ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
		holder.photoView = new ImageView(context);
		holder.photoView.setId(PHOTO);
		holder.photoView.setOnClickListener(this);
		holder.bubbleView = new TextView(context);
		holder.bubbleView.setId(BUBBLE);
		holder.bubbleView.setTextColor(Color.BLACK);
		holder.bubbleView.setPadding(pad, pad, pad, pad);
		// Bubbles wrap at three fifths of the screen width, e.g. 648 px on a 1080 px screen.
		holder.bubbleView.setMaxWidth(Global.getScreenWidth() * 3 / 5);
		holder.bubbleView.setBackgroundDrawable(ShapeUtil.createDrawable(mine ? 0xFFFFD6E4 : Color.WHITE, pad));
		// LinkMovementMethod is needed for the ClickableSpans added in getView to receive taps.
		holder.bubbleView.setMovementMethod(LinkMovementMethod.getInstance());
		holder.bubbleView.setOnClickListener(this);
		holder.bubbleView.setOnLongClickListener(this);
		holder.statusView = new TextView(context);
		holder.statusView.setId(STATUS);
		holder.statusView.setTextColor(Color.RED);
		holder.statusView.setOnClickListener(this);
		int side = DisplayUtil.dip2px(40);
		LinearLayout.LayoutParams bubbleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		bubbleParams.setMargins(pad, 0, pad, 0);
		// The order is mirrored so the avatar is always at the outer edge and the status label
		// sits next to the bubble's inner side.
		View[] order = mine ? new View[] { holder.statusView, holder.bubbleView, holder.photoView }
				: new View[] { holder.photoView, holder.bubbleView, holder.statusView };
		for (View v : order) {
			// The avatar is fixed at 40dp square, the bubble gets side margins, and the status
			// label wraps its text.
			line.addView(v, v == holder.photoView ? new LinearLayout.LayoutParams(side, side)
					: v == holder.bubbleView ? bubbleParams : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		row.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The holder sits on the row; the children's tags carry positions.
		row.setTag(holder);
		return row;
	}

	// A message needs payment to read when it is the pay tip or an opponent's message not free.
	private boolean isLocked(ChatMessage message) {
		return message.isPayForTipsMessage() || (message.getSender() != myId && !"1".equalsIgnoreCase(message.getFree()));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMessage message = messages.get(position);
		boolean mine = message.getSender() == myId;
		if (convertView == null) {
			// A recycled convertView has the same view type, so its side already matches mine.
			convertView = createRow(mine);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.photoView.setTag(position);
		holder.bubbleView.setTag(position);
		holder.statusView.setTag(position);
		// Server display time wins; otherwise getTime() is treated as epoch milliseconds and shown
		// as month-day hour:minute.
		holder.timeView.setText(message.getDtime() != null ? message.getDtime()
				: new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(message.getTime())));

		// Emoji are drawn at 1.3 times the bubble's text size.
		SpannableString text = toEmojiText(context.getResources(), message.getContent(), (int) (holder.bubbleView.getTextSize() * 1.3f));
		// URL matching runs over the span's text, which still holds the emoji tokens, so a link
		// span can sit beside image spans.
		Matcher matcher = Patterns.WEB_URL.matcher(text);
		while (matcher.find()) {
			// Each match's URL is captured in its own final variable so every span opens its own
			// link.
			final String url = matcher.group();
			text.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					leaveMessage.openLink(url);
				}
			}, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		holder.bubbleView.setText(text);

		// Status 3 is sending and 4 is failed; a failed message offers a resend.
		holder.statusView.setVisibility(mine && (message.getStatus() == 3 || message.getStatus() == 4) ? View.VISIBLE : View.GONE);
		// The label is set even when hidden; only status 4 reads as resend, anything else as
		// sending.
		holder.statusView.setText(message.getStatus() == 4 ? "重发" : "发送中");

		showAvatar(holder.photoView, message.getSex(), mine ? myAvatarUrl : opponentAvatarUrl);
		return convertView;
	}

	/** Shows the sex's placeholder, then the photo at url once it loads (both adapters' rows). */
	static void showAvatar(ImageView view, String sex, String url) {
		// Sex "1" gets the lady placeholder, "0" the man placeholder, and anything else, null
		// included, the neutral one.
		int placeholder = "1".equalsIgnoreCase(sex) ? R.drawable.nophoto_96_lady
				: "0".equalsIgnoreCase(sex) ? R.drawable.nophoto_96_man : R.drawable.nophoto_96;
		view.setBackgroundResource(placeholder);
		// The loader also gets the placeholder as a decoded bitmap along with the view and the
		// callback.
		BitmapLoader.getInstance().loadBitmap(url, view,
				BitmapFactory.decodeResource(view.getResources(), placeholder), AVATAR_LOADED);
	}

	/**
	 * One shared callback; it swaps the loaded bitmap in as the background, and a null bitmap
	 * leaves the placeholder.
	 */
	private static final BitmapCallback AVATAR_LOADED = new BitmapCallback() {
		@Override
		public void onBitmapLoaded(ImageView imageView, Bitmap bitmap, BitmapSource src) {
			if (bitmap != null) {
				imageView.setBackgroundDrawable(new BitmapDrawable(imageView.getResources(), bitmap));
			}
		}
	};

	@Override
	public void onClick(View v) {
		// The tag is the position set in getView, so the lookup matches the row that was tapped.
		int position = (Integer) v.getTag();
		ChatMessage message = messages.get(position);
		if (v.getId() == PHOTO) {
			// Tapping your own avatar does nothing.
			if (message.getSender() != myId) {
				leaveMessage.openUserInfo(position);
			}
		} else if (v.getId() == STATUS) {
			if (message.getStatus() == 4) {
				leaveMessage.resendMessage(position);
			}
		} else if (isLocked(message)) {
			leaveMessage.checkBalance();
		}
	}

	// A love emoji sticker cannot be copied, so its menu is restricted.
	@Override
	public boolean onLongClick(View v) {
		int position = (Integer) v.getTag();
		// The second argument tells the menu whether the content is a love emoji.
		leaveMessage.showMessageMenu(position, LoveEmojiCatalog.isLoveEmoji(messages.get(position).getContent()));
		return true;
	}
}

/*
 * Feeds a grid of larger emoji tokens. Each cell shows its token, and a known "[...]" token is
 * drawn from the love emoji catalog as a square a fifth of the screen wide. Touching a cell
 * switches its background to the hover colour until the finger lifts or the touch is cancelled. A
 * tap sends the raw token at once as a text message through the LeaveMessage screen, rather than
 * inserting it into the input.
 */
package com.netease.citydate.ui.adapter;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.citydate.R;
import com.netease.citydate.util.Global;
import com.netease.citydate.emoji.LoveEmojiCatalog;
import com.netease.citydate.ui.activity.leavemessage.LeaveMessage;

import java.util.ArrayList;

public class ExtendEmojiAdapter extends BaseAdapter {
    private ArrayList<String> emojis;
    private LayoutInflater inflater;
    private LeaveMessage leaveMessage;

    public ExtendEmojiAdapter(LeaveMessage leaveMessage, ArrayList<String> emojis) {
        inflater = LayoutInflater.from(leaveMessage);
        this.leaveMessage = leaveMessage;
        this.emojis = emojis;
    }

    // replaces every "[...]" token that has a known emoji with its image, sized to a fifth of the screen width
    private void replaceEmojiWithImages(TextView textview) {
        CharSequence text = textview.getText();
        if (text.toString().indexOf("[") != -1) {
            SpannableString span = new SpannableString(text);
            String seq = text.toString();
            int index = seq.indexOf("[");
            if (index != -1) {
                while (index != -1) {
                    // The check next > index fails only when no ']' follows, so an unclosed '['
                    // adds no span.
                    int next = seq.indexOf("]", index);
                    if (next > index) {
                        String eStr = seq.subSequence(index, next + 1).toString();
                        // Lookups use the exact bracketed token, for example "[x]" from "a[x]b",
                        // against the love emoji catalog only.
                        Integer rsID = LoveEmojiCatalog.getEmojiResIds().get(eStr);
                        if (rsID != null) {
                            Drawable drawable = leaveMessage.getResources().getDrawable(rsID.intValue());
                            // The intrinsic size is ignored. On a 1080-pixel-wide screen each
                            // image is 216 by 216, whatever its source size.
                            drawable.setBounds(0, 0, Global.getScreenWidth() / 5, Global.getScreenWidth() / 5);
                            span.setSpan(new ImageSpan(drawable, 0), index, next + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                    }
                    // Searching resumes one past the last '[', so overlapping candidates such as
                    // "[a[b]" and "[b]" are both tried.
                    index = seq.indexOf("[", index + 1);
                }
                textview.setText(span);
            }
        }
    }

	@Override
	public int getCount() {
		return emojis.size();
	}

	@Override
	public Object getItem(int position) {
		return emojis.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions.
		return position;
	}

	@Override
	public View getView(int position, View itemView, ViewGroup viewGroup) {
		ExtendEmojiViewHolder holder;
		if (itemView == null) {
			itemView = inflater.inflate(R.layout.extend_emoji_gridview_item, null);
			holder = new ExtendEmojiViewHolder();
			holder.emojiView = (TextView) itemView.findViewById(R.id.emojiTv);
			// The listener is attached once per new cell, and the colour change follows the finger
			// on whichever token the cell shows.
			holder.emojiView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						v.setBackgroundColor(leaveMessage.getResources().getColor(R.color.expression_hover_bg));
						break;
					case MotionEvent.ACTION_UP:
						v.setBackgroundColor(leaveMessage.getResources().getColor(R.color.expression_bg));
						break;
					case MotionEvent.ACTION_CANCEL:
						v.setBackgroundColor(leaveMessage.getResources().getColor(R.color.expression_bg));
						break;
					}
					// Returning false leaves the touch unconsumed, so the click listener below
					// still fires.
					return false;
				}
			});
			holder.emojiView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag is read at tap time, so a reused cell sends its current token.
					String text = v.getTag().toString();
					leaveMessage.sendTextMessage(text);
				}
			});
			itemView.setTag(holder);
		} else {
			holder = (ExtendEmojiViewHolder) itemView.getTag();
		}
		String emoji = emojis.get(position);
		// The tag keeps the raw token because the shown text becomes a spanned copy with an image.
		holder.emojiView.setTag(emoji);
		holder.emojiView.setText(emoji);
		replaceEmojiWithImages(holder.emojiView);
		return itemView;
	}

	static class ExtendEmojiViewHolder {
		public TextView emojiView;
	}
}

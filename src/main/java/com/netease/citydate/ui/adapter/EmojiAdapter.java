/*
 * Feeds a grid of emoji tokens for the message screen. Each cell shows its token, and any known
 * "[...]" token is drawn as its catalog image at natural size. Tapping a cell hands the raw token
 * to the LeaveMessage screen's insertExpression. The "[空白]" entry is bound like the others but
 * hidden.
 */
package com.netease.citydate.ui.adapter;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.citydate.R;
import com.netease.citydate.emoji.EmojiCatalog;
import com.netease.citydate.ui.activity.leavemessage.LeaveMessage;

import java.util.ArrayList;

public class EmojiAdapter extends BaseAdapter {
    private ArrayList<String> emojis;
    private LayoutInflater inflater;
    private LeaveMessage leaveMessage;

    public EmojiAdapter(LeaveMessage leaveMessage, ArrayList<String> emojis) {
        inflater = LayoutInflater.from(leaveMessage);
        this.leaveMessage = leaveMessage;
        this.emojis = emojis;
    }

    // replaces every "[...]" token that has a known emoji with its image
    private void replaceEmojiWithImages(TextView textview) {
        CharSequence text = textview.getText();
        if (text.toString().indexOf("[") != -1) {
            SpannableString span = new SpannableString(text);
            String seq = text.toString();
            int index = seq.indexOf("[");
            if (index != -1) {
                while (index != -1) {
                    // The closing bracket is searched from the opening one, so a token runs from a
                    // '[' to the first ']' after it. A '[' with no ']' after it gives -1 and adds
                    // no span.
                    int next = seq.indexOf("]", index);
                    if (next > index) {
                        String eStr = seq.subSequence(index, next + 1).toString();
                        // Only whole tokens with both brackets match. For "a[x]b", index 1 and
                        // next 3 give "[x]".
                        Integer rsID = EmojiCatalog.getEmojiResIds().get(eStr);
                        if (rsID != null) {
                            Drawable drawable = leaveMessage.getResources().getDrawable(rsID.intValue());
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                            // Flag 0 aligns the image to the bottom. The span covers the token's
                            // characters, and the underlying text stays the same.
                            span.setSpan(new ImageSpan(drawable, 0), index, next + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                    }
                    // Searching resumes one past the last '[', so in "[a[b]" both "[a[b]" and
                    // "[b]" are tried.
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
		// Ids are simply the positions, which matches the list since items are looked up by index.
		return position;
	}

	@Override
	public View getView(int position, View itemView, ViewGroup viewGroup) {
		EmojiViewHolder holder;
		if (itemView == null) {
			itemView = inflater.inflate(R.layout.emoji_gridview_item, null);
			holder = new EmojiViewHolder();
			holder.emojiView = (TextView) itemView.findViewById(R.id.emojiTv);
			// The listener is created once per new cell. It reads the tag at tap time, so it stays
			// correct after the cell is reused for another token.
			holder.emojiView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String text = v.getTag().toString();
					leaveMessage.insertExpression(text);
				}
			});
 			itemView.setTag(holder);
		} else {
			holder = (EmojiViewHolder) itemView.getTag();
		}
		String emoji = emojis.get(position);
		// The tag keeps the raw token because the shown text becomes a spanned copy with images.
		holder.emojiView.setTag(emoji);
		holder.emojiView.setText(emoji);
		replaceEmojiWithImages(holder.emojiView);
		// Visibility is set on each bind so that a reused cell hidden for the blank entry shows
		// again.
		holder.emojiView.setVisibility("[空白]".equals(emoji) ? View.GONE : View.VISIBLE);
		return itemView;
	}

	static class EmojiViewHolder {
		public TextView emojiView;
	}
}

/*
 * Keeps the "小爱" emoji set: a mood group and an activity group of eight codes each, plus a map
 * from those 16 codes to drawable ids. Each is built on first call and cached in a static field.
 * isLoveEmoji answers membership by consulting this class's own map, so it knows only these codes
 * and none of EmojiCatalog's.
 */
package com.netease.citydate.emoji;

import com.netease.citydate.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * “小爱”表情分组列表，以及表情文本编码到图片资源的映射
 */
public class LoveEmojiCatalog {

	/**
	 * Separate from EmojiCatalog.emojiResIds. It is null until getEmojiResIds or isLoveEmoji first
	 * runs.
	 */
	public static Map<String, Integer> emojiResIds;
	private static ArrayList<String> moodLoveEmojiNames;
	private static ArrayList<String> activityLoveEmojiNames;

	public static ArrayList<String> getMoodLoveEmojis() {
		if (moodLoveEmojiNames == null) {
			moodLoveEmojiNames = new ArrayList<String>();
			moodLoveEmojiNames.add("[小爱-我好开心]");
			moodLoveEmojiNames.add("[小爱-我好喜欢]");
			moodLoveEmojiNames.add("[小爱-我太感动了!]");
			moodLoveEmojiNames.add("[小爱-神马情况?]");
			moodLoveEmojiNames.add("[小爱-病了求安慰]");
			moodLoveEmojiNames.add("[小爱-我怒了!]");
			moodLoveEmojiNames.add("[小爱-我好伤心]");
			moodLoveEmojiNames.add("[小爱-无聊到要睡着了]");
		}
		return moodLoveEmojiNames;
	}

	/**
	 * Calls getEmojiResIds first so the map exists before the lookup. Matching is exact, so the
	 * "!" and "?" in a code must be the same characters as in the keys. A null argument gives
	 * false, since this HashMap holds no null key.
	 */
	public static boolean isLoveEmoji(String emojiName) {
		emojiResIds = getEmojiResIds();
		if (emojiResIds != null && emojiResIds.containsKey(emojiName)) {
			return true;
		} else {
			return false;
		}
	}

	public static ArrayList<String> getActivityLoveEmojis() {
		if (activityLoveEmojiNames == null) {
			activityLoveEmojiNames = new ArrayList<String>();
			activityLoveEmojiNames.add("[小爱-画圈圈]");
			activityLoveEmojiNames.add("[小爱-下班啦!]");
			activityLoveEmojiNames.add("[小爱-吃大餐]");
			activityLoveEmojiNames.add("[小爱-我好饱]");
			activityLoveEmojiNames.add("[小爱-快冷死了]");
			activityLoveEmojiNames.add("[小爱-我好穷]");
			activityLoveEmojiNames.add("[小爱-赖床中]");
			activityLoveEmojiNames.add("[小爱-生日快乐]");
		}
		return activityLoveEmojiNames;
	}

	/**
	 * The puts assign amo_00 to amo_07 to the mood codes and amo_08 to amo_15 to the activity
	 * codes, following list order. So mood index i pairs with amo_0i, and activity index i pairs
	 * with the id numbered 8 + i.
	 */
	public static Map<String, Integer> getEmojiResIds() {
		if (emojiResIds == null) {
			emojiResIds = new HashMap<String, Integer>();
			emojiResIds.put("[小爱-我好开心]", R.drawable.amo_00);
			emojiResIds.put("[小爱-我好喜欢]", R.drawable.amo_01);
			emojiResIds.put("[小爱-我太感动了!]", R.drawable.amo_02);
			emojiResIds.put("[小爱-神马情况?]", R.drawable.amo_03);
			emojiResIds.put("[小爱-病了求安慰]", R.drawable.amo_04);
			emojiResIds.put("[小爱-我怒了!]", R.drawable.amo_05);
			emojiResIds.put("[小爱-我好伤心]", R.drawable.amo_06);
			emojiResIds.put("[小爱-无聊到要睡着了]", R.drawable.amo_07);
			emojiResIds.put("[小爱-画圈圈]", R.drawable.amo_08);
			emojiResIds.put("[小爱-下班啦!]", R.drawable.amo_09);
			emojiResIds.put("[小爱-吃大餐]", R.drawable.amo_10);
			emojiResIds.put("[小爱-我好饱]", R.drawable.amo_11);
			emojiResIds.put("[小爱-快冷死了]", R.drawable.amo_12);
			emojiResIds.put("[小爱-我好穷]", R.drawable.amo_13);
			emojiResIds.put("[小爱-赖床中]", R.drawable.amo_14);
			emojiResIds.put("[小爱-生日快乐]", R.drawable.amo_15);
		}
		return emojiResIds;
	}
}

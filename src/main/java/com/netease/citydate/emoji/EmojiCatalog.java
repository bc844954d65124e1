/*
 * Holds five fixed emoji groups as lists of bracketed text codes such as "[哈哈]", plus one map from
 * code text to a drawable resource id. Each getter builds its list or map on the first call,
 * stores it in a static field and returns that same instance on every later call. No list is
 * rebuilt, and changes a caller makes to a returned list are seen by all later callers. The group
 * lists decide which codes appear and in what order, while getEmojiResIds supplies the image for a
 * code. The two are linked only by the code strings, which must match character for character,
 * brackets included.
 */
package com.netease.citydate.emoji;

import com.netease.citydate.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 表情分组列表，以及表情文本编码到图片资源的映射
 */
public class EmojiCatalog {
	/**
	 * Public cache of the code-to-drawable map. It stays null until getEmojiResIds runs once, so
	 * code that reads this field directly rather than through the getter can see null. Assigning
	 * it from outside replaces the map the getter then returns unchanged, since the getter only
	 * fills it when it is null.
	 */
	public static Map<String, Integer> emojiResIds;
	/**
	 * Per-group caches, each null until its own getter first runs. The five are filled
	 * independently, so calling one getter leaves the others unbuilt.
	 */
	private static ArrayList<String> faceEmojiNames;
	private static ArrayList<String> emotionEmojiNames;
	private static ArrayList<String> natureEmojiNames;
	private static ArrayList<String> objectEmojiNames;
	private static ArrayList<String> itemEmojiNames;

	/**
	 * Returns the face group: 27 codes followed by "[删除]" as the 28th and last entry. The null
	 * check means the list is built only once, and later calls return the same list object.
	 */
	public static ArrayList<String> getFaceEmojis() {
		if (faceEmojiNames == null) {
			faceEmojiNames = new ArrayList<String>();
			faceEmojiNames.add("[哈哈]");
			faceEmojiNames.add("[可爱]");
			faceEmojiNames.add("[笑脸]");
			faceEmojiNames.add("[害羞]");
			faceEmojiNames.add("[媚眼]");
			faceEmojiNames.add("[色眯眯]");
			faceEmojiNames.add("[飞吻]");
			faceEmojiNames.add("[亲吻]");
			faceEmojiNames.add("[呆滞]");
			faceEmojiNames.add("[悠闲]");
			faceEmojiNames.add("[呲牙]");
			faceEmojiNames.add("[鬼脸]");
			faceEmojiNames.add("[吐舌头]");
			faceEmojiNames.add("[不屑]");
			faceEmojiNames.add("[哼哼]");
			faceEmojiNames.add("[我汗]");
			faceEmojiNames.add("[失落]");
			faceEmojiNames.add("[囧]");
			faceEmojiNames.add("[抓狂]");
			faceEmojiNames.add("[尴尬]");
			faceEmojiNames.add("[紧张]");
			faceEmojiNames.add("[我晕]");
			faceEmojiNames.add("[难受]");
			faceEmojiNames.add("[难过]");
			faceEmojiNames.add("[大哭]");
			faceEmojiNames.add("[激动]");
			faceEmojiNames.add("[刺瞎]");
			// Every group ends with this same code, so index 27 in each of the five lists holds
			// it. getEmojiResIds maps it to emoji_del.
			faceEmojiNames.add("[删除]");
		}
		return faceEmojiNames;
	}

	/**
	 * Emotion group, built the same way as the face group: 27 codes and then "[删除]", 28 entries in
	 * all, created once and then reused.
	 */
	public static ArrayList<String> getEmotionEmojis() {
		if (emotionEmojiNames == null) {
			emotionEmojiNames = new ArrayList<String>();
			emotionEmojiNames.add("[恐惧]");
			emotionEmojiNames.add("[生气]");
			emotionEmojiNames.add("[愤怒]");
			emotionEmojiNames.add("[困了]");
			emotionEmojiNames.add("[口罩]");
			emotionEmojiNames.add("[恶魔]");
			emotionEmojiNames.add("[心动]");
			emotionEmojiNames.add("[心碎]");
			emotionEmojiNames.add("[一见钟情]");
			emotionEmojiNames.add("[喝彩]");
			emotionEmojiNames.add("[礼物]");
			emotionEmojiNames.add("[大便]");
			emotionEmojiNames.add("[赞]");
			emotionEmojiNames.add("[鄙视]");
			// This is the only code in the groups written in Latin letters. String lookups are
			// case-sensitive, so "[ok]" would find no entry in getEmojiResIds.
			emotionEmojiNames.add("[OK]");
			emotionEmojiNames.add("[揍你]");
			emotionEmojiNames.add("[石头]");
			emotionEmojiNames.add("[胜利]");
			emotionEmojiNames.add("[布]");
			emotionEmojiNames.add("[推掌]");
			emotionEmojiNames.add("[双手赞成]");
			emotionEmojiNames.add("[阿弥陀佛]");
			emotionEmojiNames.add("[还不行]");
			emotionEmojiNames.add("[鼓掌]");
			emotionEmojiNames.add("[强壮]");
			emotionEmojiNames.add("[睡觉]");
			emotionEmojiNames.add("[音符]");
			emotionEmojiNames.add("[删除]");
		}
		return emotionEmojiNames;
	}

	/**
	 * Nature group, again 27 codes plus the trailing "[删除]" for 28 entries, cached after the first
	 * call.
	 */
	public static ArrayList<String> getNatureEmojis() {
		if (natureEmojiNames == null) {
			natureEmojiNames = new ArrayList<String>();
			natureEmojiNames.add("[火焰]");
			natureEmojiNames.add("[手拉手]");
			natureEmojiNames.add("[跳舞]");
			natureEmojiNames.add("[反对]");
			natureEmojiNames.add("[用功]");
			natureEmojiNames.add("[爱情]");
			natureEmojiNames.add("[女王]");
			natureEmojiNames.add("[头盔]");
			natureEmojiNames.add("[骷髅]");
			natureEmojiNames.add("[红唇]");
			natureEmojiNames.add("[眼睛]");
			natureEmojiNames.add("[晴天]");
			natureEmojiNames.add("[雨天]");
			natureEmojiNames.add("[多云]");
			natureEmojiNames.add("[雪天]");
			natureEmojiNames.add("[花]");
			natureEmojiNames.add("[四叶草]");
			natureEmojiNames.add("[玫瑰]");
			natureEmojiNames.add("[向日葵]");
			natureEmojiNames.add("[小花]");
			natureEmojiNames.add("[枫叶]");
			natureEmojiNames.add("[落叶]");
			natureEmojiNames.add("[仙人掌]");
			natureEmojiNames.add("[小猫]");
			natureEmojiNames.add("[小狗]");
			natureEmojiNames.add("[花鼠]");
			natureEmojiNames.add("[兔子]");
			natureEmojiNames.add("[删除]");
		}
		return natureEmojiNames;
	}

	/**
	 * Object group, built on first call: 27 codes, then "[删除]" as entry 28.
	 */
	public static ArrayList<String> getObjectEmojis() {
		if (objectEmojiNames == null) {
			objectEmojiNames = new ArrayList<String>();
			objectEmojiNames.add("[老虎]");
			objectEmojiNames.add("[考拉]");
			objectEmojiNames.add("[熊]");
			objectEmojiNames.add("[猪头]");
			objectEmojiNames.add("[鸡]");
			objectEmojiNames.add("[虫子]");
			objectEmojiNames.add("[贝壳]");
			objectEmojiNames.add("[鲤鱼旗]");
			objectEmojiNames.add("[风铃]");
			objectEmojiNames.add("[万圣节]");
			objectEmojiNames.add("[幽灵]");
			objectEmojiNames.add("[圣诞树]");
			objectEmojiNames.add("[铃铛]");
			objectEmojiNames.add("[照相]");
			objectEmojiNames.add("[电视]");
			objectEmojiNames.add("[电话]");
			objectEmojiNames.add("[喇叭]");
			objectEmojiNames.add("[灯泡]");
			objectEmojiNames.add("[邮箱]");
			objectEmojiNames.add("[有钱]");
			objectEmojiNames.add("[炸弹]");
			objectEmojiNames.add("[篮球]");
			objectEmojiNames.add("[足球]");
			objectEmojiNames.add("[网球]");
			objectEmojiNames.add("[拍片]");
			objectEmojiNames.add("[阅读]");
			objectEmojiNames.add("[绘画]");
			objectEmojiNames.add("[删除]");
		}
		return objectEmojiNames;
	}

	/**
	 * Item group: 23 real codes, then four copies of "[空白]" and finally "[删除]", which keeps the
	 * list at 28 entries like the other four groups. Because the padding code repeats,
	 * indexOf("[空白]") finds only the first copy, at index 23.
	 */
	public static ArrayList<String> getItemEmojis() {
		if (itemEmojiNames == null) {
			itemEmojiNames = new ArrayList<String>();
			itemEmojiNames.add("[高跟鞋]");
			itemEmojiNames.add("[裙子]");
			itemEmojiNames.add("[比基尼]");
			itemEmojiNames.add("[蝴蝶结]");
			itemEmojiNames.add("[帽子]");
			itemEmojiNames.add("[皇冠]");
			itemEmojiNames.add("[钻戒]");
			itemEmojiNames.add("[钻石]");
			itemEmojiNames.add("[咖啡]");
			itemEmojiNames.add("[啤酒]");
			itemEmojiNames.add("[干杯]");
			itemEmojiNames.add("[汉堡]");
			itemEmojiNames.add("[薯条]");
			itemEmojiNames.add("[寿司]");
			itemEmojiNames.add("[饭团]");
			itemEmojiNames.add("[冰激凌]");
			itemEmojiNames.add("[冰沙]");
			itemEmojiNames.add("[生日蛋糕]");
			itemEmojiNames.add("[点心]");
			itemEmojiNames.add("[苹果]");
			itemEmojiNames.add("[西瓜]");
			itemEmojiNames.add("[草莓]");
			itemEmojiNames.add("[秘密]");
			// Padding entries. In getEmojiResIds this code maps to the same drawable as "[一见钟情]",
			// so a plain image lookup shows that picture for each of these slots.
			itemEmojiNames.add("[空白]");
			itemEmojiNames.add("[空白]");
			itemEmojiNames.add("[空白]");
			itemEmojiNames.add("[空白]");
			itemEmojiNames.add("[删除]");
		}
		return itemEmojiNames;
	}

	/**
	 * Builds a HashMap from code text to drawable id once, keyed by the same bracketed strings the
	 * group lists use. The order of the puts carries no meaning, because HashMap iteration order
	 * is unspecified; callers needing display order must use the group lists. A code with no entry
	 * makes get return null, which throws NullPointerException if unboxed into an int. Adding an
	 * emoji therefore needs both a put here and a place in a group list.
	 */
	public static Map<String, Integer> getEmojiResIds() {
		if (emojiResIds == null) {
			emojiResIds = new HashMap<String, Integer>();
			// Each put pairs a code with a generated R.drawable id. A second put of the same key
			// would overwrite the first, so a code keeps the last value given.
			emojiResIds.put("[难受]", R.drawable.emoji_406);
			emojiResIds.put("[手拉手]", R.drawable.emoji_428);
			emojiResIds.put("[OK]", R.drawable.emoji_420);
			emojiResIds.put("[鄙视]", R.drawable.emoji_421);
			emojiResIds.put("[紧张]", R.drawable.emoji_40f);
			emojiResIds.put("[飞吻]", R.drawable.emoji_418);
			emojiResIds.put("[裙子]", R.drawable.emoji_319);
			emojiResIds.put("[拍片]", R.drawable.emoji_324);
			emojiResIds.put("[亲吻]", R.drawable.emoji_417);
			emojiResIds.put("[哼哼]", R.drawable.emoji_402);
			emojiResIds.put("[刺瞎]", R.drawable.emoji_410);
			emojiResIds.put("[鸡]", R.drawable.emoji_52e);
			emojiResIds.put("[大哭]", R.drawable.emoji_411);
			emojiResIds.put("[害羞]", R.drawable.emoji_414);
			emojiResIds.put("[强壮]", R.drawable.emoji_14c);
			emojiResIds.put("[帽子]", R.drawable.emoji_503);
			emojiResIds.put("[落叶]", R.drawable.emoji_119);
			emojiResIds.put("[冰激凌]", R.drawable.emoji_33a);
			emojiResIds.put("[恶魔]", R.drawable.emoji_11a);
			emojiResIds.put("[用功]", R.drawable.emoji_426);
			emojiResIds.put("[哈哈]", R.drawable.emoji_415);
			emojiResIds.put("[心碎]", R.drawable.emoji_023);
			emojiResIds.put("[仙人掌]", R.drawable.emoji_308);
			emojiResIds.put("[邮箱]", R.drawable.emoji_102);
			emojiResIds.put("[小狗]", R.drawable.emoji_052);
			emojiResIds.put("[秘密]", R.drawable.emoji_315);
			emojiResIds.put("[胜利]", R.drawable.emoji_011);
			emojiResIds.put("[尴尬]", R.drawable.emoji_401);
			emojiResIds.put("[兔子]", R.drawable.emoji_52c);
			emojiResIds.put("[石头]", R.drawable.emoji_010);
			emojiResIds.put("[小花]", R.drawable.emoji_303);
			emojiResIds.put("[喝彩]", R.drawable.emoji_312);
			emojiResIds.put("[囧]", R.drawable.emoji_058);
			emojiResIds.put("[大便]", R.drawable.emoji_05a);
			emojiResIds.put("[四叶草]", R.drawable.emoji_110);
			emojiResIds.put("[点心]", R.drawable.emoji_046);
			emojiResIds.put("[熊]", R.drawable.emoji_051);
			emojiResIds.put("[比基尼]", R.drawable.emoji_322);
			emojiResIds.put("[反对]", R.drawable.emoji_423);
			emojiResIds.put("[揍你]", R.drawable.emoji_00d);
			emojiResIds.put("[小猫]", R.drawable.emoji_04f);
			emojiResIds.put("[呲牙]", R.drawable.emoji_404);
			emojiResIds.put("[跳舞]", R.drawable.emoji_429);
			emojiResIds.put("[干杯]", R.drawable.emoji_30c);
			emojiResIds.put("[睡觉]", R.drawable.emoji_13c);
			emojiResIds.put("[阅读]", R.drawable.emoji_148);
			emojiResIds.put("[晴天]", R.drawable.emoji_04a);
			emojiResIds.put("[皇冠]", R.drawable.emoji_10e);
			emojiResIds.put("[薯条]", R.drawable.emoji_33b);
			emojiResIds.put("[风铃]", R.drawable.emoji_442);
			emojiResIds.put("[恐惧]", R.drawable.emoji_107);
			emojiResIds.put("[汉堡]", R.drawable.emoji_120);
			emojiResIds.put("[咖啡]", R.drawable.emoji_045);
			emojiResIds.put("[难过]", R.drawable.emoji_413);
			emojiResIds.put("[老虎]", R.drawable.emoji_050);
			emojiResIds.put("[蝴蝶结]", R.drawable.emoji_314);
			emojiResIds.put("[灯泡]", R.drawable.emoji_10f);
			emojiResIds.put("[电视]", R.drawable.emoji_12a);
			emojiResIds.put("[虫子]", R.drawable.emoji_525);
			emojiResIds.put("[绘画]", R.drawable.emoji_502);
			emojiResIds.put("[西瓜]", R.drawable.emoji_348);
			emojiResIds.put("[草莓]", R.drawable.emoji_347);
			emojiResIds.put("[还不行]", R.drawable.emoji_00f);
			emojiResIds.put("[失落]", R.drawable.emoji_403);
			emojiResIds.put("[心动]", R.drawable.emoji_022);
			emojiResIds.put("[啤酒]", R.drawable.emoji_047);
			emojiResIds.put("[铃铛]", R.drawable.emoji_325);
			emojiResIds.put("[花鼠]", R.drawable.emoji_524);
			emojiResIds.put("[吐舌头]", R.drawable.emoji_409);
			emojiResIds.put("[向日葵]", R.drawable.emoji_305);
			emojiResIds.put("[生气]", R.drawable.emoji_059);
			emojiResIds.put("[口罩]", R.drawable.emoji_40c);
			emojiResIds.put("[困了]", R.drawable.emoji_408);
			emojiResIds.put("[悠闲]", R.drawable.emoji_40a);
			emojiResIds.put("[女王]", R.drawable.emoji_51c);
			emojiResIds.put("[寿司]", R.drawable.emoji_344);
			emojiResIds.put("[圣诞树]", R.drawable.emoji_033);
			emojiResIds.put("[推掌]", R.drawable.emoji_422);
			// The delete code that closes each group gets its own drawable, emoji_del.
			emojiResIds.put("[删除]", R.drawable.emoji_del);
			emojiResIds.put("[考拉]", R.drawable.emoji_527);
			emojiResIds.put("[抓狂]", R.drawable.emoji_407);
			emojiResIds.put("[可爱]", R.drawable.emoji_056);
			emojiResIds.put("[玫瑰]", R.drawable.emoji_032);
			emojiResIds.put("[骷髅]", R.drawable.emoji_11c);
			emojiResIds.put("[饭团]", R.drawable.emoji_342);
			emojiResIds.put("[红唇]", R.drawable.emoji_41c);
			emojiResIds.put("[苹果]", R.drawable.emoji_345);
			emojiResIds.put("[愤怒]", R.drawable.emoji_416);
			emojiResIds.put("[网球]", R.drawable.emoji_015);
			emojiResIds.put("[头盔]", R.drawable.emoji_51e);
			emojiResIds.put("[冰沙]", R.drawable.emoji_43f);
			emojiResIds.put("[钻戒]", R.drawable.emoji_034);
			emojiResIds.put("[礼物]", R.drawable.emoji_112);
			emojiResIds.put("[篮球]", R.drawable.emoji_42a);
			emojiResIds.put("[贝壳]", R.drawable.emoji_441);
			emojiResIds.put("[枫叶]", R.drawable.emoji_118);
			emojiResIds.put("[音符]", R.drawable.emoji_03e);
			emojiResIds.put("[雪天]", R.drawable.emoji_048);
			emojiResIds.put("[激动]", R.drawable.emoji_412);
			emojiResIds.put("[炸弹]", R.drawable.emoji_311);
			emojiResIds.put("[有钱]", R.drawable.emoji_12f);
			emojiResIds.put("[照相]", R.drawable.emoji_008);
			emojiResIds.put("[布]", R.drawable.emoji_41e);
			emojiResIds.put("[鼓掌]", R.drawable.emoji_41f);
			emojiResIds.put("[多云]", R.drawable.emoji_049);
			emojiResIds.put("[色眯眯]", R.drawable.emoji_106);
			emojiResIds.put("[钻石]", R.drawable.emoji_035);
			emojiResIds.put("[鬼脸]", R.drawable.emoji_105);
			emojiResIds.put("[眼睛]", R.drawable.emoji_419);
			emojiResIds.put("[足球]", R.drawable.emoji_018);
			emojiResIds.put("[电话]", R.drawable.emoji_009);
			emojiResIds.put("[笑脸]", R.drawable.emoji_057);
			emojiResIds.put("[喇叭]", R.drawable.emoji_142);
			emojiResIds.put("[幽灵]", R.drawable.emoji_11b);
			emojiResIds.put("[媚眼]", R.drawable.emoji_405);
			emojiResIds.put("[高跟鞋]", R.drawable.emoji_13e);
			emojiResIds.put("[猪头]", R.drawable.emoji_10b);
			emojiResIds.put("[双手赞成]", R.drawable.emoji_427);
			emojiResIds.put("[雨天]", R.drawable.emoji_04b);
			emojiResIds.put("[爱情]", R.drawable.emoji_111);
			emojiResIds.put("[鲤鱼旗]", R.drawable.emoji_43b);
			emojiResIds.put("[万圣节]", R.drawable.emoji_445);
			emojiResIds.put("[生日蛋糕]", R.drawable.emoji_34b);
			emojiResIds.put("[火焰]", R.drawable.emoji_11d);
			emojiResIds.put("[赞]", R.drawable.emoji_00e);
			emojiResIds.put("[不屑]", R.drawable.emoji_40e);
			emojiResIds.put("[呆滞]", R.drawable.emoji_40d);
			emojiResIds.put("[花]", R.drawable.emoji_030);
			emojiResIds.put("[阿弥陀佛]", R.drawable.emoji_41d);
			emojiResIds.put("[我晕]", R.drawable.emoji_40b);
			emojiResIds.put("[我汗]", R.drawable.emoji_108);
			emojiResIds.put("[一见钟情]", R.drawable.emoji_329);
			// Two keys, "[一见钟情]" and "[空白]", share emoji_329, so a reverse lookup from that id
			// back to a code cannot tell them apart.
			emojiResIds.put("[空白]", R.drawable.emoji_329);
		}
		return emojiResIds;
	}
}

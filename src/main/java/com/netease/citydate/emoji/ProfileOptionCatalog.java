/*
 * Builds fixed option tables as insertion-ordered maps from a code string to a display string, and
 * converts between codes and display values. Every getter creates and fills a new map on each
 * call, so a caller can change its copy without affecting any other caller. Values are either the
 * code itself or a line of Chinese text. convertValuesToCodes picks a table by type name and
 * passes each display value through findKeyByValue, mapKeysToValues goes from codes back to
 * values, and valuesToArray flattens a table's values in order. The WithAny getters put a "-1"
 * entry in front of a base table.
 */
package com.netease.citydate.emoji;

import com.netease.citydate.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Holds only static methods and no fields, so no state carries over from one call to the next.
 */
public class ProfileOptionCatalog {
	/**
	 * Maps the 57 codes "0" to "56" each to itself, in ascending order.
	 */
	public static LinkedHashMap<String, String> getOccupationOptions() {
		LinkedHashMap<String, String> options = new LinkedHashMap<String, String>();
		options.put("0", "0");
		options.put("1", "1");
		options.put("2", "2");
		options.put("3", "3");
		options.put("4", "4");
		options.put("5", "5");
		options.put("6", "6");
		options.put("7", "7");
		options.put("8", "8");
		options.put("9", "9");
		options.put("10", "10");
		options.put("11", "11");
		options.put("12", "12");
		options.put("13", "13");
		options.put("14", "14");
		options.put("15", "15");
		options.put("16", "16");
		options.put("17", "17");
		options.put("18", "18");
		options.put("19", "19");
		options.put("20", "20");
		options.put("21", "21");
		options.put("22", "22");
		options.put("23", "23");
		options.put("24", "24");
		options.put("25", "25");
		options.put("26", "26");
		options.put("27", "27");
		options.put("28", "28");
		options.put("29", "29");
		options.put("30", "30");
		options.put("31", "31");
		options.put("32", "32");
		options.put("33", "33");
		options.put("34", "34");
		options.put("35", "35");
		options.put("36", "36");
		options.put("37", "37");
		options.put("38", "38");
		options.put("39", "39");
		options.put("40", "40");
		options.put("41", "41");
		options.put("42", "42");
		options.put("43", "43");
		options.put("44", "44");
		options.put("45", "45");
		options.put("46", "46");
		options.put("47", "47");
		options.put("48", "48");
		options.put("49", "49");
		options.put("50", "50");
		options.put("51", "51");
		options.put("52", "52");
		options.put("53", "53");
		options.put("54", "54");
		options.put("55", "55");
		options.put("56", "56");
		return options;
	}

	/**
	 * Four entries with codes "0" to "3", each mapped to Chinese text and not to its own code.
	 */
	public static LinkedHashMap<String, String> getCarTypeOptions() {
		LinkedHashMap<String, String> options = new LinkedHashMap<String, String>();
		options.put("0", "公共交通工具");
		options.put("1", "自驾车-经济型");
		options.put("2", "自驾车-中档型");
		options.put("3", "自驾车-豪华型");
		return options;
	}

	/**
	 * Codes run from "31" to "39". Seven map to Chinese text, while "31" and "35" map to their own
	 * code, so findKeyByValue("35") on this table returns "35".
	 */
	public static LinkedHashMap<String, String> getPersonalityOptions() {
		LinkedHashMap<String, String> options = new LinkedHashMap<String, String>();
		options.put("31", "31");
		options.put("32", "博爱，乐于助人，感情直接");
		options.put("33", "事业至上，看重成就和影响力");
		options.put("34", "感性自我，向往浪漫和不平凡");
		options.put("35", "35");
		options.put("36", "对人忠诚，遇事谨慎，看重安全感");
		options.put("37", "性格外向乐观，自由自在");
		options.put("38", "自信心强，喜欢挑战自我，敢作敢为");
		options.put("39", "个性平和，有包容心和耐性");
		return options;
	}

	/**
	 * This is the table that convertValuesToCodes uses for "speciality" when gender is anything
	 * other than the empty string, including null. Codes run from "10" to "15", and "12" maps to
	 * itself.
	 */
	public static LinkedHashMap<String, String> getSpecialityOptions() {
		LinkedHashMap<String, String> options = new LinkedHashMap<String, String>();
		options.put("10", "一手好厨艺，吃饭不用愁");
		options.put("11", "温柔体贴，善解人意，做你成功的后盾");
		options.put("12", "12");
		options.put("13", "经济独立，不给伴侣经济压力");
		options.put("14", "社交场合中大方得体，让你在亲朋面前有面子");
		options.put("15", "我的好，一定要在交往中慢慢体会");
		return options;
	}

	/**
	 * This is the table that convertValuesToCodes uses for "speciality" when gender equals the
	 * empty string. Its codes are "4", "5", "9", "16", "17" and "18", none of which appear in the
	 * other speciality table, so the same text can give different codes depending on gender.
	 */
	public static LinkedHashMap<String, String> getSpecialityFallbackOptions() {
		LinkedHashMap<String, String> options = new LinkedHashMap<String, String>();
		options.put("4", "4");
		options.put("5", "不畏风雨，定时接送，外加携手环游人间");
		options.put("9", "细水长流，我的好要在交往中慢慢体会");
		options.put("16", "五星级的甜言蜜语，24小时随叫随到");
		options.put("17", "打是亲，骂是疼，终生充当您的出气筒");
		options.put("18", "注重家庭，一碗水端平，您父母就是我爹娘");
		return options;
	}

	/**
	 * Six codes, "1" to "6", each mapped to Chinese text. This is the table that
	 * convertValuesToCodes uses for "loveViewpoint".
	 */
	public static LinkedHashMap<String, String> getLoveViewpointOptions() {
		LinkedHashMap<String, String> options = new LinkedHashMap<String, String>();
		options.put("1", "不在乎天长地久，只在乎曾经拥有");
		options.put("2", "对爱情忠贞不二，专心一致，永不分离");
		options.put("3", "重视感觉，感觉对就在一起，感觉不对就不勉强");
		options.put("4", "尊重对方隐私，给对方适当的独处空间");
		options.put("5", "爱情就是生活，我追求轰轰烈烈的爱情");
		options.put("6", "爱情如水，平平淡淡才是真");
		return options;
	}

	/**
	 * The codes are "0", "2", "3", "4", "6" and "7", not a continuous range. This is the table
	 * that convertValuesToCodes uses for "marriageViewpoint".
	 */
	public static LinkedHashMap<String, String> getMarriageViewpointOptions() {
		LinkedHashMap<String, String> options = new LinkedHashMap<String, String>();
		options.put("0", "如果有合适的人，在不久的将来我会结婚");
		options.put("2", "婚姻是爱情的坟墓，暂时不考虑");
		options.put("3", "金钱是一条很重要的择偶标准");
		options.put("4", "爱情一定要以结婚为目标");
		options.put("6", "婚姻生活中的双方应该是透明的");
		options.put("7", "尊重彼此的自由是婚姻幸福的重要原则");
		return options;
	}

	/**
	 * Nineteen self-mapped codes inserted in a non-numeric order, starting "13", "14", "24".
	 * Iteration and valuesToArray follow this insertion order, not numeric order.
	 */
	public static LinkedHashMap<String, String> getHobbyOptions() {
		LinkedHashMap<String, String> options = new LinkedHashMap<String, String>();
		options.put("13", "13");
		options.put("14", "14");
		options.put("24", "24");
		options.put("16", "16");
		options.put("20", "20");
		options.put("5", "5");
		options.put("1", "1");
		options.put("2", "2");
		options.put("6", "6");
		options.put("29", "29");
		options.put("11", "11");
		options.put("7", "7");
		options.put("19", "19");
		options.put("8", "8");
		options.put("21", "21");
		options.put("23", "23");
		options.put("30", "30");
		options.put("22", "22");
		options.put("28", "28");
		return options;
	}

	/**
	 * Nineteen self-mapped codes in insertion order, starting "4", "6", "5". Because LinkedHashMap
	 * keeps insertion order, that is the order valuesToArray returns.
	 */
	public static LinkedHashMap<String, String> getFavorSportOptions() {
		LinkedHashMap<String, String> options = new LinkedHashMap<String, String>();
		options.put("4", "4");
		options.put("6", "6");
		options.put("5", "5");
		options.put("3", "3");
		options.put("2", "2");
		options.put("0", "0");
		options.put("7", "7");
		options.put("19", "19");
		options.put("1", "1");
		options.put("11", "11");
		options.put("22", "22");
		options.put("13", "13");
		options.put("15", "15");
		options.put("23", "23");
		options.put("8", "8");
		options.put("20", "20");
		options.put("14", "14");
		options.put("16", "16");
		options.put("21", "21");
		return options;
	}

	/**
	 * Fifteen self-mapped codes in insertion order, starting "19", "1", "0".
	 */
	public static LinkedHashMap<String, String> getFavorDishOptions() {
		LinkedHashMap<String, String> options = new LinkedHashMap<String, String>();
		options.put("19", "19");
		options.put("1", "1");
		options.put("0", "0");
		options.put("2", "2");
		options.put("20", "20");
		options.put("21", "21");
		options.put("22", "22");
		options.put("23", "23");
		options.put("8", "8");
		options.put("24", "24");
		options.put("12", "12");
		options.put("25", "25");
		options.put("26", "26");
		options.put("27", "27");
		options.put("18", "18");
		return options;
	}

	/**
	 * The twelve codes "17" to "28", each mapped to itself, in ascending order.
	 */
	public static LinkedHashMap<String, String> getFavorPlaceOptions() {
		LinkedHashMap<String, String> options = new LinkedHashMap<String, String>();
		options.put("17", "17");
		options.put("18", "18");
		options.put("19", "19");
		options.put("20", "20");
		options.put("21", "21");
		options.put("22", "22");
		options.put("23", "23");
		options.put("24", "24");
		options.put("25", "25");
		options.put("26", "26");
		options.put("27", "27");
		options.put("28", "28");
		return options;
	}

	/**
	 * Reverse lookup: returns the first key, in insertion order, whose value equals the given
	 * value ignoring case, or "" when nothing matches. If two keys share a value, the
	 * earlier-inserted key wins.
	 */
	public static String findKeyByValue(LinkedHashMap<String, String> optionMap, String value) {
		// A null or empty map, or a value that StringUtil.isEmptyString treats as empty, returns
		// "" at once. Callers therefore cannot tell this case apart from "not found".
		if (optionMap == null || optionMap.size() <= 0 || StringUtil.isEmptyString(value)) {
			return "";
		}
		for (String key : optionMap.keySet()) {
			// The call is made on the argument, so a null entry in the map simply fails to match
			// instead of throwing.
			if (value.equalsIgnoreCase(optionMap.get(key))) {
				return key;
			}
		}
		// When no entry matches, the result is "" rather than null. For example, "x" against
		// getCarTypeOptions gives "".
		return "";
	}

	//获取是、否类型选择
	public static LinkedHashMap<String, String> getYesNoOptions() {
		// Maps "0" and "1" to two Chinese labels. The map holds only these two entries.
		LinkedHashMap<String, String> options = new LinkedHashMap<String, String>();
		options.put("0", "男");
		options.put("1", "女");
		return options;
	}

	/**
	 * Converts display values into codes, one per input value and in the same order. A value with
	 * no match adds "" in its place, so the result always has the same size as the input.
	 */
	public static List<String> convertValuesToCodes(ArrayList<String> valueList, String type, String gender) {
		// Starts as an empty map so that a type not covered by the chain below is still handled.
		// Each value is then looked up against an empty table and becomes "".
		LinkedHashMap<String, String> optionMap = new LinkedHashMap<String, String>();
		List<String> codeList = new ArrayList<String>();

		// Type names are compared ignoring case, so "Hobby" and "HOBBY" both choose
		// getHobbyOptions. Only eight type names are recognised here.
		if (type.equalsIgnoreCase("personality")) {
			optionMap = ProfileOptionCatalog.getPersonalityOptions();
		} else if (type.equalsIgnoreCase("speciality")) {
			// Only an exact empty string selects the fallback table. A null gender makes
			// "".equalsIgnoreCase return false, so null selects getSpecialityOptions.
			if ("".equalsIgnoreCase(gender)) {
				optionMap = ProfileOptionCatalog.getSpecialityFallbackOptions();
			} else {
				optionMap = ProfileOptionCatalog.getSpecialityOptions();
			}
		} else if (type.equalsIgnoreCase("loveViewpoint")) {
			optionMap = ProfileOptionCatalog.getLoveViewpointOptions();
		} else if (type.equalsIgnoreCase("marriageViewpoint")) {
			optionMap = ProfileOptionCatalog.getMarriageViewpointOptions();
		} else if (type.equalsIgnoreCase("hobby")) {
			optionMap = ProfileOptionCatalog.getHobbyOptions();
		} else if (type.equalsIgnoreCase("favorSport")) {
			optionMap = ProfileOptionCatalog.getFavorSportOptions();
		} else if (type.equalsIgnoreCase("favorDish")) {
			optionMap = ProfileOptionCatalog.getFavorDishOptions();
		} else if (type.equalsIgnoreCase("favorPlace")) {
			optionMap = ProfileOptionCatalog.getFavorPlaceOptions();
		}

		// The table is chosen before this check, but an empty input list skips the conversion
		// entirely.
		if (valueList.size() > 0) {
			for (String value : valueList) {
				codeList.add(ProfileOptionCatalog.findKeyByValue(optionMap, value));
			}
			return codeList;
		} else {
			// An empty input list returns null and not an empty list, so callers must check for
			// null.
			return null;
		}
	}

	/**
	 * Turns codes into display values in the order the codes are given. Codes that are not in the
	 * table are skipped, so the result can be shorter than the input. For example, keys ["0","9"]
	 * on getCarTypeOptions give a single element.
	 */
	public static List<String> mapKeysToValues(LinkedHashMap<String, String> optionMap, List<String> keys) {
		// A null or empty table returns null rather than an empty list. A non-empty table with no
		// matching keys returns an empty list instead.
		if (optionMap != null && optionMap.size() > 0) {
			List<String> values = new ArrayList<String>();
			for (String key : keys) {
				// containsKey is checked first so that a missing code is left out instead of
				// adding null.
				if (optionMap.containsKey(key)) {
					values.add(optionMap.get(key));
				}
			}
			return values;
		} else {
			// Returns null here, while findKeyByValue returns "" in the same kind of case. The
			// empty-table results of these helpers are not consistent.
			return null;
		}
	}

	/**
	 * Copies the table's values into an array in insertion order. For getHeightOptions this gives
	 * 131 strings, from "120" to "250".
	 */
	public static String[] valuesToArray(LinkedHashMap<String, String> optionMap) {
		if (optionMap != null && optionMap.size() > 0) {
			// i is the write index into s. It advances in step with the iterator through the
			// loop's update clause, so each value goes into the next slot.
			int i = 0;
			String[] s = new String[optionMap.size()];
			// The array was sized from optionMap.size(), and the loop visits each key exactly
			// once, so every slot is filled.
			for (Iterator<String> it = optionMap.keySet().iterator(); it.hasNext(); i++) {
				s[i] = optionMap.get(it.next().toString());
			}
			return s;
		} else {
			// A null or empty table gives a new zero-length array rather than null, so callers can
			// loop over it without a check.
			return new String[] {};
		}
	}

	//获取子女类型
	public static LinkedHashMap<String, String> getChildrenOptions() {
		// Six self-mapped codes, "0" to "5", in ascending order.
		LinkedHashMap<String, String> options = new LinkedHashMap<String, String>();
		options.put("0", "0");
		options.put("1", "1");
		options.put("2", "2");
		options.put("3", "3");
		options.put("4", "4");
		options.put("5", "5");
		return options;
	}

	/**
	 * Returns "-1" first and then every entry of getChildrenOptions in its order, seven entries in
	 * total. The base table has no "-1" key, so nothing is overwritten.
	 */
	public static LinkedHashMap<String, String> getChildrenOptionsWithAny() {
		LinkedHashMap<String, String> options = new LinkedHashMap<String, String>();
		// "-1" is inserted before the base entries so that it comes first in iteration and in
		// valuesToArray.
		options.put("-1", "-1");
		// This is a new map built by the base getter, so copying from it does not affect any other
		// caller.
		LinkedHashMap<String, String> defaultOptions = getChildrenOptions();
		for (String key : defaultOptions.keySet()) {
			options.put(key, defaultOptions.get(key));
		}
		return options;
	}

	//获取关系类型
	public static LinkedHashMap<String, String> getRelationshipOptions() {
		// Nine self-mapped codes, "0" to "8".
		LinkedHashMap<String, String> options = new LinkedHashMap<String, String>();

		options.put("0", "0");
		options.put("1", "1");
		options.put("2", "2");
		options.put("3", "3");
		options.put("4", "4");
		options.put("5", "5");
		options.put("6", "6");
		options.put("7", "7");
		options.put("8", "8");
		return options;
	}

	//获取关系类型(有未填选项)
	public static LinkedHashMap<String, String> getRelationshipOptionsWithAny() {
		// Same pattern as the children table: "-1" first, then codes "0" to "8", for ten entries
		// in total.
		LinkedHashMap<String, String> options = new LinkedHashMap<String, String>();
		options.put("-1", "-1");
		LinkedHashMap<String, String> defaultOptions = getRelationshipOptions();
		for (String key : defaultOptions.keySet()) {
			options.put(key, defaultOptions.get(key));
		}
		return options;
	}

	//获取吸烟程度
	public static LinkedHashMap<String, String> getSmokingOptions() {
		// Five self-mapped codes, "0" to "4", with "-1" inserted last. In this table "-1"
		// therefore comes at the end of the order, unlike in the WithAny tables.
		LinkedHashMap<String, String> options = new LinkedHashMap<String, String>();
		options.put("0", "0");
		options.put("1", "1");
		options.put("2", "2");
		options.put("3", "3");
		options.put("4", "4");
		// Put after the other codes, so valuesToArray yields "-1" as its last element.
		options.put("-1", "-1");
		return options;
	}

	//获取饮酒程度
	public static LinkedHashMap<String, String> getDrinkingOptions() {
		// Four self-mapped codes, "0" to "3".
		LinkedHashMap<String, String> options = new LinkedHashMap<String, String>();
		options.put("0", "0");
		options.put("1", "1");
		options.put("2", "2");
		options.put("3", "3");
		return options;
	}

	//获取饮酒程度(有未填选项)
	public static LinkedHashMap<String, String> getDrinkingOptionsWithAny() {
		// "-1" followed by "0" to "3", for five entries. The base table has no "-1", so the
		// insertion order is kept.
		LinkedHashMap<String, String> options = new LinkedHashMap<String, String>();
		options.put("-1", "-1");
		LinkedHashMap<String, String> defaultOptions = getDrinkingOptions();
		for (String key : defaultOptions.keySet()) {
			options.put(key, defaultOptions.get(key));
		}
		return options;
	}

	//获取所属行业
	public static LinkedHashMap<String, String> getIndustryOptions() {
		// Forty-three self-mapped codes, "0" to "42", in ascending order.
		LinkedHashMap<String, String> options = new LinkedHashMap<String, String>();
		options.put("0", "0");
		options.put("1", "1");
		options.put("2", "2");
		options.put("3", "3");
		options.put("4", "4");
		options.put("5", "5");
		options.put("6", "6");
		options.put("7", "7");
		options.put("8", "8");
		options.put("9", "9");
		options.put("10", "10");
		options.put("11", "11");
		options.put("12", "12");
		options.put("13", "13");
		options.put("14", "14");
		options.put("15", "15");
		options.put("16", "16");
		options.put("17", "17");
		options.put("18", "18");
		options.put("19", "19");
		options.put("20", "20");
		options.put("21", "21");
		options.put("22", "22");
		options.put("23", "23");
		options.put("24", "24");
		options.put("25", "25");
		options.put("26", "26");
		options.put("27", "27");
		options.put("28", "28");
		options.put("29", "29");
		options.put("30", "30");
		options.put("31", "31");
		options.put("32", "32");
		options.put("33", "33");
		options.put("34", "34");
		options.put("35", "35");
		options.put("36", "36");
		options.put("37", "37");
		options.put("38", "38");
		options.put("39", "39");
		options.put("40", "40");
		options.put("41", "41");
		options.put("42", "42");
		return options;
	}

	//获取所属行业(有未填选项)
	public static LinkedHashMap<String, String> getIndustryOptionsWithAny() {
		// "-1" followed by the 43 industry codes, for 44 entries.
		LinkedHashMap<String, String> options = new LinkedHashMap<String, String>();
		options.put("-1", "-1");
		LinkedHashMap<String, String> defaultOptions = getIndustryOptions();
		for (String key : defaultOptions.keySet()) {
			options.put(key, defaultOptions.get(key));
		}
		return options;
	}

	/**
	 * The codes are "0", "1", "2", "4" and "5". There is no "3", so a lookup of "3" finds nothing.
	 */
	public static LinkedHashMap<String, String> getIncomeOptions() {
		LinkedHashMap<String, String> options = new LinkedHashMap<String, String>();
		options.put("0", "0");
		options.put("1", "1");
		options.put("2", "2");
		options.put("4", "4");
		options.put("5", "5");
		return options;
	}

	//获取职务(薪水)
	public static LinkedHashMap<String, String> getSalaryOptions() {
		// The codes are "0", "1", "3" and "4". There is no "2".
		LinkedHashMap<String, String> options = new LinkedHashMap<String, String>();
		options.put("0", "0");
		options.put("1", "1");
		options.put("3", "3");
		options.put("4", "4");
		return options;
	}

	//获取住房类型
	public static LinkedHashMap<String, String> getHousingOptions() {
		// Only two codes, "3" and "4", each mapped to itself.
		LinkedHashMap<String, String> options = new LinkedHashMap<String, String>();
		options.put("3", "3");
		options.put("4", "4");
		return options;
	}

	//获取学历
	public static LinkedHashMap<String, String> getDegreeOptions() {
		// "-1" is part of this table itself, in first position, followed by "0" to "5", for seven
		// entries.
		LinkedHashMap<String, String> options = new LinkedHashMap<String, String>();
		options.put("-1", "-1");
		options.put("0", "0");
		options.put("1", "1");
		options.put("2", "2");
		options.put("3", "3");
		options.put("4", "4");
		options.put("5", "5");
		return options;
	}

	//获取身高
	public static LinkedHashMap<String, String> getHeightOptions() {
		// Generated by a loop rather than listed, with keys and values equal.
		LinkedHashMap<String, String> options = new LinkedHashMap<String, String>();
		// The bounds are inclusive, so the table has 250 - 120 + 1 = 131 entries.
		for (int i = 120; i <= 250; i++) {
			// Adding "" turns the int into its decimal string, so key 120 is stored as "120".
			options.put(i + "", i + "");
		}
		return options;
	}

	//获取体重
	public static LinkedHashMap<String, String> getWeightOptions() {
		// Generated like the height table, with each number mapped to its own string.
		LinkedHashMap<String, String> options = new LinkedHashMap<String, String>();
		// The bounds are inclusive, so the table has 180 - 25 + 1 = 156 entries, from "25" to
		// "180".
		for (int i = 25; i <= 180; i++) {
			options.put(i + "", i + "");
		}
		return options;
	}

	//获取岁数
	public static LinkedHashMap<String, String> getAgeOptions() {
		// Generated like the height table, with each number mapped to its own string.
		LinkedHashMap<String, String> options = new LinkedHashMap<String, String>();
		// The bounds are inclusive, so the table has 89 - 18 + 1 = 72 entries, from "18" to "89".
		for (int i = 18; i <= 89; i++) {
			options.put(i + "", i + "");
		}
		return options;
	}

	/**
	 * Eighteen self-mapped codes, "0" to "17".
	 */
	public static LinkedHashMap<String, String> getZodiacOptions() {
		LinkedHashMap<String, String> options = new LinkedHashMap<String, String>();
		options.put("0", "0");
		options.put("1", "1");
		options.put("2", "2");
		options.put("3", "3");
		options.put("4", "4");
		options.put("5", "5");
		options.put("6", "6");
		options.put("7", "7");
		options.put("8", "8");
		options.put("9", "9");
		options.put("10", "10");
		options.put("11", "11");
		options.put("12", "12");
		options.put("13", "13");
		options.put("14", "14");
		options.put("15", "15");
		options.put("16", "16");
		options.put("17", "17");

		return options;
	}

	//获取阳历月份
	public static LinkedHashMap<String, String> getMonthOptions() {
		// Twelve self-mapped codes starting at "0", so the codes run from "0" to "11" and not from
		// "1" to "12".
		LinkedHashMap<String, String> options = new LinkedHashMap<String, String>();
		options.put("0", "0");
		options.put("1", "1");
		options.put("2", "2");
		options.put("3", "3");
		options.put("4", "4");
		options.put("5", "5");
		options.put("6", "6");
		options.put("7", "7");
		options.put("8", "8");
		options.put("9", "9");
		options.put("10", "10");
		options.put("11", "11");
		return options;
	}

	//获取星座
	public static LinkedHashMap<String, String> getHoroscopeOptions() {
		// Twelve self-mapped codes, "0" to "11".
		LinkedHashMap<String, String> options = new LinkedHashMap<String, String>();
		options.put("0", "0");
		options.put("1", "1");
		options.put("2", "2");
		options.put("3", "3");
		options.put("4", "4");
		options.put("5", "5");
		options.put("6", "6");
		options.put("7", "7");
		options.put("8", "8");
		options.put("9", "9");
		options.put("10", "10");
		options.put("11", "11");
		return options;
	}

	//获血型
	public static LinkedHashMap<String, String> getBloodTypeOptions() {
		// Eleven self-mapped codes, "0" to "10".
		LinkedHashMap<String, String> options = new LinkedHashMap<String, String>();
		options.put("0", "0");
		options.put("1", "1");
		options.put("2", "2");
		options.put("3", "3");
		options.put("4", "4");
		options.put("5", "5");
		options.put("6", "6");
		options.put("7", "7");
		options.put("8", "8");
		options.put("9", "9");
		options.put("10", "10");
		return options;
	}

	/**
	 * Five self-mapped codes, "0" to "4".
	 */
	public static LinkedHashMap<String, String> getRentOptions() {
		LinkedHashMap<String, String> options = new LinkedHashMap<String, String>();
		options.put("0", "0");
		options.put("1", "1");
		options.put("2", "2");
		options.put("3", "3");
		options.put("4", "4");
		return options;
	}

	//籍贯
	public static LinkedHashMap<String, String> getAncestralOptions() {
		// Eight self-mapped codes, "0" to "7".
		LinkedHashMap<String, String> options = new LinkedHashMap<String, String>();
		options.put("0", "0");
		options.put("1", "1");
		options.put("2", "2");
		options.put("3", "3");
		options.put("4", "4");
		options.put("5", "5");
		options.put("6", "6");
		options.put("7", "7");
		return options;
	}

	//所在区县
	public static LinkedHashMap<String, String> getAreaOptions() {
		// Eleven self-mapped codes, "0" to "10".
		LinkedHashMap<String, String> options = new LinkedHashMap<String, String>();
		options.put("0", "0");
		options.put("1", "1");
		options.put("2", "2");
		options.put("3", "3");
		options.put("4", "4");
		options.put("5", "5");
		options.put("6", "6");
		options.put("7", "7");
		options.put("8", "8");
		options.put("9", "9");
		options.put("10", "10");
		return options;
	}

	//职级
	public static LinkedHashMap<String, String> getLevelOptions() {
		// Five self-mapped codes, "0" to "4". These are the same entries as getRankOptions, but
		// each call still builds a separate map.
		LinkedHashMap<String, String> options = new LinkedHashMap<String, String>();
		options.put("0", "0");
		options.put("1", "1");
		options.put("2", "2");
		options.put("3", "3");
		options.put("4", "4");
		return options;
	}

	//阶级
	public static LinkedHashMap<String, String> getRankOptions() {
		// Five self-mapped codes, "0" to "4", built as a new map on each call.
		LinkedHashMap<String, String> options = new LinkedHashMap<String, String>();
		options.put("0", "0");
		options.put("1", "1");
		options.put("2", "2");
		options.put("3", "3");
		options.put("4", "4");
		return options;
	}

}

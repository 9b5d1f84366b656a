/*
 * Each chained replace swaps every occurrence of one full-width mark, and both curly double quotes
 * become a straight quote; a null source throws.
 */
package com.elsatro.service.widget;

/**
 * 将中文标点替换为对应的英文标点
 */
public class CBAlignTextViewUtil {

	public static String replacePunctuation(String source_res) {
		String result_url = source_res.replace("，", ",").replace("。", ".")
				.replace("【", "[").replace("】", "]").replace("？", "?")
				.replace("！", "!").replace("（", "(").replace("）", ")")
				.replace("“", "\"").replace("”", "\"");
		return result_url;
	}
}

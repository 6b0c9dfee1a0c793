/*
 * Holds string constants for show-list fields, plus getTitle, which swaps in the FxShowListDataVO
 * title constant when the current website is "fx".
 */
package com.welvivel.fox.utils;

public final class FoxShowListDataVO {
	public static String customTitle = "customTitle";
	public static String genereName = "genereName";
	public static String desc = "longDescription";
	public static String seasonNo = "seasonNo";
	public static String lUrl = "showsThumbLUrls";
	public static String sUrl = "showsThumbSUrls";
	public static String thumbLUrl = "thumbLUrls";
	public static String title = "title";
	public static String txDate = "txDate";
	public static String progId = "programmeId";
	public static String hashTag="HashTag";
	public static final String showsType="showsType";

	public static String getTitle() {
		String title = FoxShowListDataVO.title;
		// The "fx" website gets "Title" and every other website gets "title"; the constant is read
		// at each call, so a reassigned value takes effect.
		if (Utility.CURRENT_WEBSITE.equals("fx")) {
			title = FxShowListDataVO.title;
		}
		return title;
	}
}

/*
 * Holds public static string constants, one per show-detail field, read directly by other code.
 * All but showsType are non-final, so assigning one at run time changes it for every reader.
 */
package com.welvivel.fox.utils;

public class FXDetailTagVO {
	
	public static String title = "showTitle";
	public static String progId = "showId";
	public static String desc = "longDescription";
	public static String sUrl = "thumbSUrls";
	public static String lUrl = "thumbLUrls";
	public static String descLUrl = "showsThumbLUrls";
	public static String descSUrl = "showsThumbSUrls";
	public static String date = "txDate";
	public static String time = "telecastTime";
	public static String isSpecial = "isTonightSpecials";
	public static String wiki = "WikiUrl";
	public static String episodeTitle = "episodeTitle";
	public static String episodeNo = "episodeNo";
	public static String hashTag = "HashTag";
	public static final String showsType="showType";
}

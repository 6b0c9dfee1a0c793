/*
 * Holds the show-list field strings that FoxShowListDataVO.getTitle reads for "fx". Several differ
 * from FoxShowListDataVO, such as "genreName", "Title" and "showType", and only showsType is
 * final.
 */
package com.welvivel.fox.utils;

public final class FxShowListDataVO {
	public static String customTitle = "customTitle";
	public static String genereName = "genreName";
	public static String desc = "longDescription";
	public static String seasonNo = "seasonNo";
	public static String lUrl = "showsThumbLUrls";
	public static String sUrl = "showsThumbSUrls";
	public static String thumbLUrl = "thumbLUrls";
	public static String title = "Title";
	public static String otherText= "otherText";
	public static String progId= "programmeId";
	public static final String showsType="showType";
	
	
}

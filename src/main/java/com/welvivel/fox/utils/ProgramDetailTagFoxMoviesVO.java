/*
 * Holds final string constants for a programme's detail fields. Unlike FXDetailTagVO's, they
 * cannot be reassigned, and several names differ, such as "progTitle", "telecastDate" and
 * "hashTag".
 */
package com.welvivel.fox.utils;

public class ProgramDetailTagFoxMoviesVO {
	public static final String title = "progTitle";
	public static final String progid = "progid";
	public static final String desc = "progLdesc";
	public static final String sUrl = "thumbSUrls";
	public static final String lUrl = "thumbLUrls";
	public static final String date = "telecastDate";
	public static final String time = "telecastTime";
	public static final String isSpecial = "isTonightSpecials";
	public static final String genereName = "generName";
	public static final String wikiUrl = "wikiUrl";
	public static final String hashTag = "hashTag";
	
}

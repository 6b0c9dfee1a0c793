/*
 * Constant JSON key names for one schedule entry: the next airing, two repeats, and the show and
 * episode fields.
 */
package com.welvivel.fox.utils;

/**
 * Field names of the episode-schedule entries that FoxScheduleDetailActivity shows. Dates read
 * "dd/MM/yyyy hh:mm a".
 */
public class ProgramScheduleFoxVO {
	public static final String nxtdate = "nxtDate";
	public static final String repeatDate1 = "repeatDate1";
	public static final String repeatDate2 = "repeatDate2";
	public static final String title = "title";
	public static final String progId = "programmeId";
	public static final String seasonNo = "seasonNo";
	public static final String episodeTitle = "episodeTitle";
}

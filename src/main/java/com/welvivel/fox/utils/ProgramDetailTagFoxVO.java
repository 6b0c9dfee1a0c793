/*
 * Each getter passes three field names to pick, which reads Utility.CURRENT_WEBSITE at call time.
 * The returned name therefore changes as soon as the site does, and should not be kept across a
 * site switch. Any site value other than fox_movies and fx gets the fox name. The static fields
 * are public and not final.
 */
package com.welvivel.fox.utils;

/**
 * Field names of programme data on the fox site. The static getters pick the name for the current
 * site: ProgramDetailTagFoxMoviesVO's on fox_movies, FXDetailTagVO's on fx and this class's own on
 * fox, as FoxShowListDataVO.getTitle does. Where the other site's class has no such field, the fox
 * name is used.
 */
public class ProgramDetailTagFoxVO {
	public static String title = "title";
	public static String progId = "programmeId";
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
	public static String hashTag = "HashTag";
	public static String genereName = "genereName";
	public static String seasonNo = "seasonNo";

	/**
	 * Needs a site to be chosen first: with CURRENT_WEBSITE still null, equals throws
	 * NullPointerException.
	 */
	private static String pick(String foxMovies, String fx, String fox) {
		if (Utility.CURRENT_WEBSITE.equals("fox_movies"))
			return foxMovies;
		if (Utility.CURRENT_WEBSITE.equals("fx"))
			return fx;
		return fox;
	}

	public static String getTitle() {
		return pick(ProgramDetailTagFoxMoviesVO.title, FXDetailTagVO.title, title);
	}

	public static String getProgId() {
		return pick(ProgramDetailTagFoxMoviesVO.progid, FXDetailTagVO.progId, progId);
	}

	public static String getDesc() {
		return pick(ProgramDetailTagFoxMoviesVO.desc, FXDetailTagVO.desc, desc);
	}

	public static String getSUrl() {
		return pick(ProgramDetailTagFoxMoviesVO.sUrl, FXDetailTagVO.sUrl, sUrl);
	}

	public static String getLUrl() {
		return pick(ProgramDetailTagFoxMoviesVO.lUrl, FXDetailTagVO.lUrl, lUrl);
	}

	public static String getDescLUrl() {
		return pick(descLUrl, FXDetailTagVO.descLUrl, descLUrl);
	}

	public static String getDescSUrl() {
		return pick(descSUrl, FXDetailTagVO.descSUrl, descSUrl);
	}

	public static String getDate() {
		return pick(ProgramDetailTagFoxMoviesVO.date, FXDetailTagVO.date, date);
	}

	public static String getTime() {
		return pick(ProgramDetailTagFoxMoviesVO.time, FXDetailTagVO.time, time);
	}

	public static String getWiki() {
		return pick(ProgramDetailTagFoxMoviesVO.wikiUrl, FXDetailTagVO.wiki, wiki);
	}

	public static String getEpisodeTitle() {
		return pick(episodeTitle, FXDetailTagVO.episodeTitle, episodeTitle);
	}

	public static String getHash() {
		return pick(ProgramDetailTagFoxMoviesVO.hashTag, FXDetailTagVO.hashTag, hashTag);
	}

	/** The genre key of the highlight lists. */
	public static String getGener() {
		// Unlike the other getters, fx takes its name from FxShowListDataVO, not FXDetailTagVO.
		return pick(ProgramDetailTagFoxMoviesVO.genereName, FxShowListDataVO.genereName, genereName);
	}
}

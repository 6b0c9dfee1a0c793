/*
 * Holds the app's interface text as string constants in English and Arabic pairs, plus one helper
 * that turns a clock time and an am/pm marker into an Arabic time-of-day word. Constants follow a
 * stem_en / stem_ar pattern with identical stems, so either language's text is reached through the
 * same stem plus a suffix. Every member is static and nothing keeps state. The constants are
 * compile-time values that Java inlines into any class reading them, so changing one needs those
 * callers recompiled too.
 */
package com.welvivel.fox.common;

/**
 * No method here chooses between the _en and _ar fields, so code that shows text must pick the
 * suffix itself. Adding a string means adding both halves under the same stem.
 */
public class LanguageManager {

	public static final String sunday_en = "Sunday";
	public static final String monday_en = "Monday";
	public static final String tuesday_en = "Tuesday";
	public static final String wednesday_en = "Wednesday";
	public static final String thursday_en = "Thursday";
	public static final String friday_en = "Friday";
	public static final String saturday_en = "Saturday";

	public static final String sunday_ar = " الأحد";
	public static final String monday_ar = "الاثنين";
	public static final String tuesday_ar = "الثلاثاء";
	public static final String wednesday_ar = "الأربعاء";
	public static final String thursday_ar = "الخميس";
	public static final String friday_ar = "جمعة";
	public static final String saturday_ar = "السبت";

	// Months in english
	public static final String january_en = "January";
	public static final String february_en = "February";
	public static final String march_en = "March";
	public static final String april_en = "April";
	public static final String may_en = "May";
	public static final String june_en = "June";
	public static final String july_en = "July";
	public static final String august_en = "August";
	public static final String september_en = "September";
	public static final String october_en = "October";
	public static final String november_en = "November";
	public static final String december_en = "December";

	// Months in Arabic
	public static final String january_ar = "يناير";
	public static final String february_ar = "فبراير";
	public static final String march_ar = "مارس";
	public static final String april_ar = "أبريل";
	public static final String may_ar = "مايو";
	public static final String june_ar = "يونيو";
	public static final String july_ar = "يوليو";
	public static final String august_ar = "أغسطس";
	public static final String september_ar = "سبتمبر";
	public static final String october_ar = "أكتوبر";
	public static final String november_ar = "نوفمبر";
	public static final String december_ar = "ديسمبر";

	public static final String shows_en = "Shows";
	public static final String tonigthSpecial_en = "TONIGHT'S SPECIAL";
	public static final String moveiHighLight_en = "Movie Highlights";

	public static final String shows_ar = "عروض";
	public static final String tonigthSpecial_ar = "أفضل أفلام الليلة";
	public static final String moveiHighLight_ar = "أهم الأفلام";

	public static final String season_en = "Season";

	public static final String season_ar = "الموسم";

	// NOW SHOWING
	public static final String nowShowing_en = "NOW SHOWING";
	/**
	 * The two Arabic words are joined by a no-break space (U+00A0), which keeps them on one line
	 * when the label wraps. A normal space would let the text break between them.
	 */
	public static final String nowShowing_ar = "يعرض\u00a0الآن";

	public static final String settings_en = "Settings";
	public static final String settings_ar = "إعدادات";
	public static final String settingsHeading_en = "Settings";
	public static final String settingsHeading_ar = "إعدادات";
	public static final String language_en = "LANGUAGE";
	public static final String language_ar = "اللغة";
	public static final String timezone_en = "TIME ZONE";
	public static final String timezone_ar = "المنطقة الزمنية";
	public static final String nonet_en = "Internet connection lost. Please connect to the internet and pull down to refresh!";
	public static final String nonet_ar = "انقطع الاتصال بالإنترنت. يرجى الاتصال بالإنترنت والسحب للأسفل لتحديث الصفحة";

	public static final String repeat_en = "REPEAT";
	public static final String repeat_ar = "إعادة";
	public static final String connect_en = "CONNECT";
	public static final String connect_ar = "اتصل";
	public static final String clearCache_en = "CLEAR CACHE";
	public static final String clearCache_ar = "مسح ذاكرة التخزين المؤقت";
	public static final String cache_en = "CACHE";
	public static final String cache_ar = "ذاكرة التخزين المؤقتة";
	public static final String watched_en = "i watched";
	public static final String watched_ar = "شاهدت فيلم";
	public static final String watching_en = "i will be watching";
	public static final String watching_ar = "سأشاهد فيلم";
	public static final String about_en = "About";
	public static final String about_ar = "حول القناة";
	public static final String videos_en = "Videos";
	public static final String videos_ar = "فيديو";
	public static final String connected_en = "CONNECTED";
	public static final String connected_ar = "متصل";
	/**
	 * Both language variants of this label and the next pair hold the same Latin text, so they
	 * read identically whichever suffix is chosen.
	 */
	public static final String facebook_en = "FACEBOOK";
	public static final String facebook_ar = "FACEBOOK";
	public static final String twitter_en = "TWITTER";
	public static final String twitter_ar = "TWITTER";
	public static final String episodeSchedule_en = "Episode Schedule";
	public static final String episodeSchedule_ar = "جدول الحلقة";
	public static final String schedule_en = "SCHEDULE";
	public static final String schedule_ar = "جدول البرامج";

	public static final String switchTo_en = "SWITCH TO";
	public static final String switchTo_ar = "تبديل إلى";

	public static final String no_reminder_en = "There are no reminders to be displayed.";
	public static final String no_reminder_ar = "ليس هناك تذكيرات للعرض";

	public static final String arabsat_en = "";
	public static final String arabsat_ar = "";
	public static final String nilesat_en = "";
	public static final String nilesat_ar = "";

	public static final String yes_en = "Yes";
	public static final String yes_ar = "نعم";

	public static final String no_en = "No";
	public static final String no_ar = "لا";

	public static final String noData_en = "No data found.";
	public static final String noData_ar = "لم يتم العثور على بيانات.";

	public static final String loading_en = "Loading. Please wait.";

	public static final String loading_ar = "جاري التحميل. يرجى الانتظار";

	public static final String am_en = "AM";
	public static final String pm_en = "PM";

	public static final String am_ar = "صباحاً";
	public static final String pm_ar = "مساءً";

	public static final String english_en = "English";
	public static final String arabic_en = "Arabic";
	public static final String english_ar = "English";
	public static final String arabic_ar = "اللغة العربية";
	public static final String starring_en = "STARRING:";
	public static final String starring_ar = "بطولة:";
	public static final String director_en = "DIRECTOR:";
	public static final String director_ar = "إخراج:";

	// Delete
	public static final String deleteCache_en = "Are you sure you want to clear cache ?";
	public static final String deleteCache_ar = "هل تريد مسح الذاكرة المؤقتة؟";

	public static final String delete_en = "Delete";
	public static final String delete_ar = "حذف";


	public static final String tryAgain_en = "Please check your account settings and try again later.";
	public static final String tryAgain_ar = "يرجى التحقق من إعدادات الحساب وإعادة المحاولة لاحقاً";

	public static final String developed_en = "Developed By";
	public static final String developed_ar = "تم تطويره بواسطة";

	public static final String reminders_en = "Reminders";
	public static final String reminders_ar = "تذكيرات";

	/**
	 * These reminder pieces are fragments, not sentences. Their leading and trailing spaces are
	 * part of the values, so trimming them would run words together in any message built by
	 * concatenating them with other values.
	 */
	public static final String toast_reminder1_en = "Your reminder for ";
	public static final String toast_reminder2_en = " has been set for ";
	public static final String toast_reminder3_en = " at ";
	
	/**
	 * The Arabic set does not mirror the English one piece for piece. toast_reminder1_ar already
	 * holds a full opening clause with its verb, whereas toast_reminder1_en needs
	 * toast_reminder2_en to complete it.
	 */
	public static final String toast_reminder1_ar =  "تم ضبط رسالة تذكيرك لمشاهدة ";
	public static final String toast_reminder2_ar = " في ";
	public static final String toast_reminder3_ar =  " و";
	
	
	/**
	 * toast_reminder4_en starts with a space and continues after inserted text, while
	 * toast_reminder4_ar is a sentence opening, so the two cannot sit at the same position in a
	 * message.
	 */
	public static final String toast_reminder4_en = " has already been set for ";
	public static final String toast_reminder4_ar = "تم ضبط رسالة تذكيرك مسبقاً لمشاهدة ";

	public static final String episode_en = "EPISODE";

	public static final String episode_ar = "الحلقة ";

	public static final String alsoShowing_en = "Also Showing on:";
	
	public static final String alsoShowing_ar =  "يعرض أيضاً في:";

	public static final String left_en = "left";
	public static final String left_ar =  "يسار";

	public static final String next_en = "NEXT";
	public static final String next_ar =  "التالي ";
	
	
	/**
	 * Returns an Arabic time-of-day word for a 12-hour clock time such as "9:15" plus a lowercase
	 * "am" or "pm" marker. Any other marker, including "AM", matches neither branch and yields the
	 * empty string. The hour is parsed on every call, so a non-numeric hour throws
	 * NumberFormatException.
	 */
	public static String GET_ARB_AM_PM(String time,String ampm)
    {
               String arbVal = "";
               int hours = Integer.parseInt(time.split(":")[0]);
               
               // In the am branch, hours 1 to 11 give the morning word, the same text as am_ar.
               // Any other hour, such as 12 or 0, reads the minutes instead: "12:45" has 45 ≥ 30
               // and gives the after-midnight phrase, while "12:10" gives midnight. Only this path
               // parses the minutes, so "12" with no colon throws ArrayIndexOutOfBoundsException
               // while "9" does not.
               if(ampm.equals("am"))
               {
                               if(hours >=1 && hours <12)
                                               arbVal= "صباحاً";
                               else if(Integer.parseInt(time.split(":")[1]) >=30)
                                               arbVal = "بعد منتصف الليل";
                               else 
                                               arbVal = "منتصف الليل";
               }
               else if(ampm.equals("pm"))
               {
                               // The hour 12 must stay in this first test. If it were checked
                               // later, "12:30" pm would fall into the hours >= 6 branch and get
                               // the evening word instead of the noon word. The ranges are: 1–3
                               // and 12 give noon, 4–5 give afternoon, and 6 and up give evening
                               // (same text as pm_ar). An hour of 0 or below matches nothing and
                               // returns the empty string.
                               if((hours >=1 && hours <4 ) ||  hours == 12)
                                               arbVal= "ظهراً";
                               else if(hours >= 4 && hours < 6)
                                               arbVal= "عصراً";
                               else if(hours >= 6 )
                                               arbVal= "مساءً";
               }
                               
               return arbVal;
    }

}

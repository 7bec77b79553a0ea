/*
 * Formats timestamps as text: format applies any pattern with Locale.CHINA, and getDateToStr
 * builds a relative label whose style depends on how far the time lies from now.
 */
package com.belterix.lzxnote.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	public static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
	public static final String DATE_PATTERN_DAY = "yyyy-MM-dd";
	public static final String DATE_PATTERN_DAY_CH = "yyyy年MM月dd日 E";
	public static final String DATE_PATTERN_TIME_CH = "yyyy年MM月dd日 HH:mm E";
	public static final String NOTICE_DATE_PATTERN = "HH:mm";
	private static final long ONE_MINIUTE_MILLISECONDS = 1 * 60 * 1000;
	private static final long ONE_HOUR_MILLISECONDS = 60 * 60 * 1000;

	public static String format(String pattern, long time){
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
		return sdf.format(new Date(time));
	}
	
	public static String getDateToStr(long date) {
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(date);
		Calendar current = Calendar.getInstance();
		long currentTime = System.currentTimeMillis();
		long dateToNow = currentTime - date;
		// Earlier years show the full date. The same month and day shows a relative label. Any
		// other day shows month-day and time.
		if (current.get(Calendar.YEAR) > time.get(Calendar.YEAR)) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			return sdf.format(time.getTime());
		} else {
			if (current.get(Calendar.MONTH) == time.get(Calendar.MONTH) && current.get(Calendar.DAY_OF_MONTH) == time.get(Calendar.DAY_OF_MONTH)) {
				// More than an hour ago shows the '今天 HH:mm' form.
				if(dateToNow > ONE_HOUR_MILLISECONDS){
					SimpleDateFormat sdf = new SimpleDateFormat("今天 HH:mm");
					return sdf.format(time.getTime());
				} else if(dateToNow > ONE_MINIUTE_MILLISECONDS){
					// Whole minutes, truncated: 150000 ms gives 150000 / 60000 = 2.
					dateToNow = dateToNow / (ONE_MINIUTE_MILLISECONDS);
					return dateToNow + "分钟前";
				} else if(0 < dateToNow && dateToNow / 1000 <= 2){
					return "2秒前";
				} else if(dateToNow < 0){
					if(dateToNow > -1000){
						return "1秒前";
					} else {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						return sdf.format(date);
					}
				} else {
					// Covers 3000 to 60000 ms and exactly 0. For example, 45000 ms gives 45秒前.
					return ((dateToNow / 1000) + "秒前");
				}
			} else {
				SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
				return sdf.format(time.getTime());
			}
		}
	}
}

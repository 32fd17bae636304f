/*
 * Formats a Calendar as a Chinese date followed by the weekday word; the trailing space in the
 * pattern separates the two parts.
 */
package com.jalmebex.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DanDateFormatUtil {

	private static final SimpleDateFormat df = new SimpleDateFormat("yyyy年M月d日 ", Locale.CHINA);

	/**
	 * 生成yyyy年M月d日 星期六形式的日期字符串
	 */
	public static String getFormatDate(Calendar cal) {
		if (cal == null)
			return "";
		String dateStr = df.format(cal.getTime());
		String weekStr = getWeek(cal.get(Calendar.DAY_OF_WEEK));
		dateStr = "" + dateStr + weekStr;
		return dateStr;
	}

	/**
	 * Expects Calendar.DAY_OF_WEEK values, 1 for Sunday up to 7 for Saturday; any other value
	 * gives "".
	 */
	public static String getWeek(int week) {
		String result = "";
		switch (week) {
			case 1:
				result = "星期天";
				break;
			case 2:
				result = "星期一";
				break;
			case 3:
				result = "星期二";
				break;
			case 4:
				result = "星期三";
				break;
			case 5:
				result = "星期四";
				break;
			case 6:
				result = "星期五";
				break;
			case 7:
				result = "星期六";
				break;
		}
		return result;
	}
}

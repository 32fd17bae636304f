/*
 * Converts between second-based Unix timestamps and display strings: getTimeElapse picks a label
 * by age and uses isToday to choose the clock format, while toTimestamp parses a date-time into
 * seconds.
 */
package com.miriria.net;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimtPoint {
	/** 分 */
	private static final int seconds_of_1minute = 60;
	/** 半小时 */
	private static final int seconds_of_30minutes = 30 * 60;
	/** 小时 */
	private static final int seconds_of_1hour = 60 * 60;
	/** 1天 */
	private static final int seconds_of_1day = 24 * 60 * 60;

	/**
	 * 距离现在多久
	 *
	 * @param timestamp
	 *            秒级时间戳
	 * @return 刚刚、x分钟前、1小时前、HH:mm 或 yyyy-MM-dd
	 */
	public static String getTimeElapse(long timestamp) {

		String result = null;
		// Negative when timestamp lies in the future, which lands in the first branch as "刚刚".
		long seconds = new Date().getTime() / 1000 - timestamp;

		if (seconds < seconds_of_1minute) {
			result = "刚刚";
		} else if (seconds < seconds_of_30minutes) {
			// Integer division truncates: 150 seconds gives 150 / 60 = 2, so "2分钟前".
			result = seconds / seconds_of_1minute + "分钟前";
		} else if (seconds < seconds_of_1hour) {
			// Every age from 30 up to 59 minutes shows this same label.
			result = "1小时前";
		} else if (seconds < seconds_of_1day && isToday(timestamp)) {
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.CHINA);
			result = sdf.format(new Date(timestamp * 1000L));
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
					Locale.CHINA);
			result = sdf.format(new Date(timestamp * 1000L));
		}

		return result;
	}

	/**
	 * 转时间为时间戳
	 * 
	 * @param s
	 *            yyyy-MM-dd HH:mm:ss 格式的时间
	 * @return 秒级时间戳，解析失败时为 null
	 */
	public static String toTimestamp(String s) {
		String times = null;
		SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.CHINA);
		Date date;
		long millis;
		try {
			date = sdr.parse(s);
			millis = date.getTime();
			// The first 10 digits equal the seconds only while millis has exactly 13 digits; a
			// value with fewer than 10 digits makes substring throw.
			times = String.valueOf(millis).substring(0, 10);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return times;
	}

	/**
	 * 判断秒级时间戳与当前时间是否为同一个日期（按月中的日比较）
	 */
	@SuppressLint("SimpleDateFormat")
	public static boolean isToday(long times) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd", Locale.CHINA);
		String day = sdf.format(new Date(times * 1000L));
		long nowTime = System.currentTimeMillis();// 获取当前时间戳,毫秒级
		SimpleDateFormat sdf1 = new SimpleDateFormat("dd");
		Date now = new Date(nowTime);
		String today = sdf1.format(now);
		int dayOfMonth = Integer.valueOf(day);
		int todayOfMonth = Integer.valueOf(today);
		return dayOfMonth == todayOfMonth;
	}
}

/*
 * Converts server date-time strings of the form yyyy-MM-dd HH:mm:ss into a date-only string or a
 * Date, formats prices and names weekdays. The date formatters are created on first use and kept
 * in shared static fields. Input that fails to parse logs the ParseException and yields null.
 */
package com.jalmebex.utils;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DanFormatUtil {

	private static DateFormat sFormatFrom ;
	private static DateFormat sFormatyyyyMMdd ;
	private static DateFormat sFormatTo ;
	/**
	 * Prints a prefix character and at most two decimals, dropping trailing zeros: 12.5 prints as
	 * 12.5 after the prefix, 10.0 as 10, and 3.456 rounds to 3.46.
	 */
	private static DecimalFormat sPriceFormater = new DecimalFormat("\uffe5#.##");
	
	/**
	 * Keeps only the year-month-day part of a full date-time string; null or empty input returns
	 * null without parsing.
	 */
	public static String formatDate(String time){
		String formatValue = null;
		if (!TextUtils.isEmpty(time)){
			if (sFormatFrom == null){
				sFormatFrom = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);
			}
			if (sFormatTo == null){
				sFormatTo = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
			}
			try {
				Date dDate = sFormatFrom.parse(time);
				formatValue = sFormatTo.format(dDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return formatValue;
	}
	/**
	 * Gives the same output as formatDate, through its own formatter sFormatyyyyMMdd. An empty string
	 * reaches the parser and gives null through ParseException.
	 */
	public static String formatTOyyyyMMdd(String time){
		String formatValue = null;
		if (time != null){
			if (sFormatFrom == null){
				sFormatFrom = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);
			}
			if (sFormatyyyyMMdd == null){
				sFormatyyyyMMdd = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
			}
			try {
				Date dDate = sFormatFrom.parse(time);
				formatValue = sFormatyyyyMMdd.format(dDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return formatValue;
	}
	
	/**
	 * Returns null for null or unparsable input; an empty string reaches the parser and fails
	 * there.
	 */
	public static Date getDate(String time){
		Date formatValue = null;
		if (time != null){
			if (sFormatFrom == null){
				sFormatFrom = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);
			}
			try {
				formatValue = sFormatFrom.parse(time);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return formatValue;
	}
	
	public static String formatPrice(double price)
	{
		return sPriceFormater.format(price);
	}
	
	/**
	 * Uses the same mapping as DanDateFormatUtil.getWeek: 1 is Sunday through 7 for Saturday, and
	 * other values give "".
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

/*
 * Static checks for user input. The password must be 6 to 20 ASCII letters or digits. An ID card
 * number is checked for 15- or 18-digit format, then area code, then a real birth date no earlier
 * than 1900 and no later than now, then, for 18 digits only, the weighted check character. Each
 * test returns false on the first failure.
 */
package com.miriria.util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 输入校验：公积金密码、居民身份证号
 */
public class Validator {

	/** 密码：6-20位的字母、数字 */
	private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,20}$");

	/** 省级行政区代码（身份证号前两位） */
	private static final String[] PROVINCES = { "11", "12", "13", "14", "15",
			"21", "22", "23", "31", "32", "33", "34", "35", "36", "37", "41",
			"42", "43", "44", "45", "46", "50", "51", "52", "53", "54", "61",
			"62", "63", "64", "65", "71", "81", "82", "91" };

	/** 第1-17位的加权因子（ISO 7064 MOD 11-2） */
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7,
			9, 10, 5, 8, 4, 2 };

	/** 校验码：加权和对11取模的结果对应的字符 */
	private static final String CHECK_CODES = "10X98765432";

	/**
	 * 校验密码是否为6-20位的字母、数字
	 */
	public static boolean checkUserNamePassword(String password) {
		// null is rejected before matching, and the anchors with {6,20} refuse any other length or
		// any non-ASCII character.
		return password != null && PASSWORD.matcher(password).matches();
	}

	/**
	 * 校验居民身份证号：18位（地区码、出生日期、校验码），或旧的15位（地区码、出生日期）
	 * 
	 * @return 号码有效时为true；格式、地区、日期或校验码不对时为false
	 */
	public static boolean IDCardValidate(String idCard) throws ParseException {
		if (idCard == null) {
			return false;
		}
		String id = idCard.trim();
		String birth;
		if (id.length() == 18) {
			// Only the first 17 characters must be digits; the 18th is checked against CHECK_CODES
			// later, where 'x' is accepted through toUpperCase.
			if (!id.substring(0, 17).matches("\\d{17}")) {
				return false;
			}
			birth = id.substring(6, 14);
		} else if (id.length() == 15) {
			if (!id.matches("\\d{15}")) {
				return false;
			}
			// 15位号码的出生年份只有两位，都是19xx年
			birth = "19" + id.substring(6, 12);
		} else {
			return false;
		}

		// 地区码
		if (!isProvince(id.substring(0, 2)) || id.substring(2, 6).equals("0000")) {
			return false;
		}

		// 出生日期：真实存在的日期，1900年之后且不晚于今天
		if (!isBirthDate(birth)) {
			return false;
		}

		// 18位号码的第18位校验码
		if (id.length() == 18) {
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				// Worked example: a weighted sum of 189 gives 189 % 11 = 2, and
				// CHECK_CODES.charAt(2) is 'X'.
				sum += (id.charAt(i) - '0') * WEIGHTS[i];
			}
			char check = CHECK_CODES.charAt(sum % 11);
			if (Character.toUpperCase(id.charAt(17)) != check) {
				return false;
			}
		}
		return true;
	}

	private static boolean isProvince(String code) {
		for (String p : PROVINCES) {
			if (p.equals(code)) {
				return true;
			}
		}
		return false;
	}

	private static boolean isBirthDate(String yyyyMMdd) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		// Non-lenient parsing rejects impossible dates such as 20230230 instead of rolling them
		// over into March.
		format.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		Date date = format.parse(yyyyMMdd, pos);
		// This parse form reports failure through a null result and the position instead of
		// throwing, and the index check rejects text left unparsed.
		if (date == null || pos.getIndex() != yyyyMMdd.length()) {
			return false;
		}
		int year = Integer.parseInt(yyyyMMdd.substring(0, 4));
		// The year is taken from the string, so "19000101" passes and "18991231" fails. Dates
		// after the current moment fail.
		return year >= 1900 && !date.after(new Date());
	}

}

package com.miriria.zhqz.lbs;

/**
 * LBS 云检索的辅助方法
 */
public class LbsSearchUtil {

	/**
	 * 把检索结果中的 \\uXXXX 转义换成对应的字符（中文等）；其余内容原样保留，null 返回 null。
	 * 引号、反斜杠和控制字符的转义保持不变，结果仍是合法的 JSON。
	 */
	public static String decodeUnicode(String theString) {
		if (theString == null) {
			return null;
		}
		int len = theString.length();
		StringBuilder outBuffer = new StringBuilder(len);
		int x = 0;
		while (x < len) {
			char aChar = theString.charAt(x++);
			// A backslash at the very end has nothing after it, so it is copied as it is.
			if (aChar != '\\' || x >= len) {
				outBuffer.append(aChar);
				continue;
			}
			char next = theString.charAt(x);
			if (next == 'u' && isHex4(theString, x + 1)) {
				char value = (char) Integer.parseInt(theString.substring(x + 1, x + 5), 16);
				if (value < 0x20 || value == '"' || value == '\\') {
					outBuffer.append(theString, x - 1, x + 5);
				} else {
					outBuffer.append(value);
				}
				x += 5;
			} else {
				// 其他转义（如 \" \\ \/）连同后一个字符原样保留
				outBuffer.append(aChar).append(next);
				x++;
			}
		}
		return outBuffer.toString();
	}

	private static boolean isHex4(String s, int start) {
		if (start + 4 > s.length()) {
			return false;
		}
		for (int i = start; i < start + 4; i++) {
			if (Character.digit(s.charAt(i), 16) < 0) {
				return false;
			}
		}
		return true;
	}
}

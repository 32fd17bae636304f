/*
 * Signs request parameters: every pair except an existing sign is sorted by name, joined as
 * name=value with '&', hashed with MD5, and the hex digest is appended as a final sign pair after
 * the pairs in their original order.
 */
package com.miriria.net;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 请求参数签名：按参数名排序后把 name=value 用 & 连起来，取其 MD5 作为 sign 参数附在后面
 */
public class MathsUtil {

	public static final String SIGN = "sign";

	/**
	 * 返回原参数加上 sign 的新列表（原列表不变）
	 * 
	 * @param url 请求地址（签名内容不含地址）
	 * @param list 请求参数
	 */
	public static List<NameValuePair> postEncryptionValuePair(String url, List<NameValuePair> list) {
		List<NameValuePair> result = new ArrayList<NameValuePair>();
		List<NameValuePair> sorted = new ArrayList<NameValuePair>();
		if (list != null) {
			for (NameValuePair pair : list) {
				// Dropping any earlier sign means re-signing an already signed list gives the same
				// digest as signing it once.
				if (!SIGN.equals(pair.getName())) {
					result.add(pair);
					sorted.add(pair);
				}
			}
		}
		// Sorts by String.compareTo, so uppercase names come before lowercase ones and names must
		// be non-null. Equal names keep their input order because the sort is stable. Example:
		// token=abc, age=3 signs the text age=3&token=abc.
		Collections.sort(sorted, new Comparator<NameValuePair>() {
			@Override
			public int compare(NameValuePair a, NameValuePair b) {
				return a.getName().compareTo(b.getName());
			}
		});
		StringBuilder sb = new StringBuilder();
		for (NameValuePair pair : sorted) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(pair.getName()).append('=').append(pair.getValue() == null ? "" : pair.getValue());
		}
		result.add(new BasicNameValuePair(SIGN, md5(sb.toString())));
		return result;
	}

	/**
	 * 字符串（UTF-8）的 MD5，32位小写十六进制
	 */
	public static String md5(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// OR-ing 0x100 forces three hex digits, so substring(1) always keeps two, e.g.
				// byte 0x0a gives 10a and then 0a.
				sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}

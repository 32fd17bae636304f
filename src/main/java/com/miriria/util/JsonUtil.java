/*
 * Parses JSON into model objects with one shared Gson instance, logging any parse error and
 * returning null for it.
 */
package com.miriria.util;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

/**
 * Json解析（Gson），json的键就是模型类的字段名
 */
public class JsonUtil {
	private static final String TAG = "JsonUtil";
	/**
	 * Gson instances are thread-safe, so one instance serves all callers.
	 */
	private static final Gson sGson = new Gson();

	/**
	 * 把json字符串解析成cls类型的对象
	 * @return 解析得到的对象；json为null、空串或格式不对时返回null
	 */
	public static <T> T fromJson(String json, Class<T> cls) {
		if (TextUtils.isEmpty(json) || cls == null) {
			return null;
		}
		try {
			return sGson.fromJson(json, cls);
		} catch (Exception e) {
			Log.e(TAG, "fromJson failed: " + cls.getName(), e);
			return null;
		}
	}
}

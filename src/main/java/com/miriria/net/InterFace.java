/*
 * Fetches a URL's body by HTTP GET with Apache HttpClient and returns it as a string, or null when
 * the request does not end in status 200. getWeatherInfo and queryResultForget pass the URL
 * straight through to queryStringForGet. Each call builds its own client and shuts its connection
 * manager down in the finally block, so calls share no connection state.
 */
package com.miriria.net;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class InterFace {
	private static String TAG = "ZHQZ InterFace";
	public static String serverhead = " ";
	public InterFace() {
		super();
	}


	/**
	 * Weather lookups take the same GET path as any other URL.
	 */
	public static String getWeatherInfo(String weatherurl) {
		return queryResultForget(weatherurl);

	}


	// 获取url地址对应的信息
	public static String queryResultForget(String url) {
		return queryStringForGet(url);
	}


	public static String queryStringForGet(String url) {
		Log.e(TAG, "========== url ==========");
		Log.d(TAG, url);
		// Both timeouts are in milliseconds, so 30000 gives 30 s to connect and 30 s of silence
		// while reading before the call fails.
		int con_timeOut = 30000;
		int so_timeOut = 30000;
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, con_timeOut);
		HttpConnectionParams.setSoTimeout(httpParameters, so_timeOut);
		HttpClient hc = new DefaultHttpClient(httpParameters);
		String result = null;
		try {
			HttpGet hg = new HttpGet(url.replace(" ", ""));
			HttpResponse hr = hc.execute(hg);
			// Any status other than 200, and any exception such as a timeout or a malformed URL,
			// makes the method return null.
			if (hr.getStatusLine().getStatusCode() == 200) {// status=200请求取得成功
				result = EntityUtils.toString(hr.getEntity());// 所有的请求结果会存储到result里用于解
				Log.e(TAG, "========= result ==========");
				Log.d(TAG, result);
			} else {
				Log.e(TAG, "======== result =========");
				Log.d(TAG, "err==" + "null" + hr.getStatusLine().getStatusCode());
				Log.e(TAG, "netword problem,get url fail");
				result = null;
			}
		} catch (Exception e) {
			result = null;
			Log.d(TAG, "ERR = " + e);
		} finally {
			if (hc != null) {
				hc.getConnectionManager().shutdown();
			}
		}
		return result;
	}
}

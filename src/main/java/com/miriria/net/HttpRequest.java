/*
 * Sends blocking requests and reduces each reply to a body string or null. POST reuses the
 * caller's pooled client, while each GET builds its own client and shuts it down afterwards. Both
 * paths escape the address with encodeUrl first and hand the reply to readBody, which picks the
 * result from the status code.
 */
package com.miriria.net;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.BasicClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 网络请求：表单POST、GET和网络状态检查。
 * 请求是阻塞的，要在子线程里调用。状态码200时返回响应体（UTF-8），其他状态码或出现异常时返回null。
 */
public class HttpRequest {
	private static final String TAG = "ZHQZ HttpRequest";
	private static final String CHARSET = "UTF-8";
	// 连接和读取超时（毫秒）
	private static final int CON_TIMEOUT = 30000;
	private static final int SO_TIMEOUT = 30000;

	/**
	 * 表单POST（application/x-www-form-urlencoded，UTF-8）
	 * @param url 请求地址
	 * @param params 表单参数
	 * @param client 共享的HttpClient（MyApplication.getHttpsClient）
	 * @param flag 调用者都传false，没有用到
	 * @return 状态码200时的响应体，否则null
	 */
	public static String httpForPostRequest(String url, List<NameValuePair> params,
			HttpClient client, boolean flag) {
		Log.d(TAG, "POST " + url);
		HttpPost post = null;
		try {
			// encodeUrl can throw before post is assigned, which is why the catch checks post for
			// null before aborting.
			post = new HttpPost(encodeUrl(url));
			// A null parameter list still sends an empty form body instead of failing.
			List<NameValuePair> pairs = params != null ? params : new ArrayList<NameValuePair>();
			post.setEntity(new UrlEncodedFormEntity(pairs, CHARSET));
			HttpResponse response = client.execute(post);
			return readBody(response);
		} catch (Exception e) {
			Log.e(TAG, "POST failed: " + url, e);
			if (post != null) {
				// 连接不能再用，放弃它，共享连接池里的连接会被释放
				post.abort();
			}
			return null;
		}
	}

	/**
	 * GET请求，每次用一个新的DefaultHttpClient（30秒超时），用完即关闭
	 * @param url 请求地址，其中的空格和中文等字符会被编码
	 * @param flag 调用者都传false，没有用到
	 * @return 状态码200时的响应体，否则null
	 */
	public static String httpForGetRequest(String url, boolean flag) {
		Log.d(TAG, "GET " + url);
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, CON_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParameters, SO_TIMEOUT);
		HttpClient client = new DefaultHttpClient(new BasicClientConnectionManager(
				HttpClientSslHelper.createSchemeRegistry()), httpParameters);
		try {
			HttpGet get = new HttpGet(encodeUrl(url));
			HttpResponse response = client.execute(get);
			return readBody(response);
		} catch (Exception e) {
			Log.e(TAG, "GET failed: " + url, e);
			return null;
		} finally {
			// Runs on success and failure alike, closing the connection so no socket outlives the
			// call.
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * 网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		return NetWorkHelper.isNetworkAvailable(context);
	}

	// 200时按UTF-8读出响应体；其他状态码读完并丢弃响应体，让连接回到连接池
	private static String readBody(HttpResponse response) throws Exception {
		HttpEntity entity = response.getEntity();
		int status = response.getStatusLine().getStatusCode();
		if (status == 200) {
			// A 200 with no entity yields an empty string, not null, so callers can tell an empty
			// success from a failure.
			String result = entity != null ? EntityUtils.toString(entity, CHARSET) : "";
			Log.d(TAG, "result: " + result);
			return result;
		}
		Log.e(TAG, "status " + status);
		EntityUtils.consume(entity);
		return null;
	}

	/**
	 * 把地址里URL不允许的字符（空格、中文等非ASCII字符、引号、尖括号等）按UTF-8做%编码，
	 * 已经合法的字符和已有的%XX保持不变，例如area=衢州变成area=%E8%A1%A2%E5%B7%9E
	 */
	static String encodeUrl(String url) throws UnsupportedEncodingException {
		url = url.trim();
		// 协议和主机部分（如http://[::1]:8080）原样保留，只编码其后的路径、查询和片段
		int begin = 0;
		// Without "://", begin stays 0 and the whole string is encoded. With it, if no '/', '?' or
		// '#' follows, begin becomes the length and the address is copied unchanged.
		int scheme = url.indexOf("://");
		if (scheme >= 0) {
			begin = url.length();
			for (int j = scheme + 3; j < url.length(); j++) {
				char c = url.charAt(j);
				if (c == '/' || c == '?' || c == '#') {
					begin = j;
					break;
				}
			}
		}
		StringBuilder sb = new StringBuilder(url.length() + 16);
		sb.append(url, 0, begin);
		// Walks by code point, so a surrogate pair goes to URLEncoder as one character and becomes
		// its four UTF-8 bytes instead of two broken halves.
		for (int i = begin; i < url.length(); ) {
			int cp = url.codePointAt(i);
			int len = Character.charCount(cp);
			// An existing escape such as %2F is kept. A lone percent, e.g. 50%off, fails the hex
			// test and falls through to become 50%25off.
			if (cp == '%' && i + 2 < url.length() && isHex(url.charAt(i + 1))
					&& isHex(url.charAt(i + 2))) {
				sb.append('%');
			} else if (cp == ' ') {
				// Handled before URLEncoder because that class encodes a space as '+', which in a
				// path means a literal plus.
				sb.append("%20");
			} else if (cp < 0x80 && isAllowed((char) cp)) {
				sb.append((char) cp);
			} else {
				sb.append(URLEncoder.encode(url.substring(i, i + len), CHARSET));
			}
			i += len;
		}
		return sb.toString();
	}

	// RFC 3986里可以直接出现在路径和查询中的字符（方括号只在主机名里合法）
	private static boolean isAllowed(char c) {
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
				|| "-._~:/?#@!$&'()*+,;=".indexOf(c) >= 0;
	}

	private static boolean isHex(char c) {
		return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
	}
}

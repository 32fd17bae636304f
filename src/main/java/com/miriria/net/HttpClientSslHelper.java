/*
 * Builds one process-wide HttpClient for http and https. It is created lazily on the first call
 * and reused afterwards. getSslHttpClient is synchronized, so concurrent first calls still create
 * a single client. createSchemeRegistry is also used by HttpRequest to give each per-call GET
 * client the same two schemes.
 */
package com.miriria.net;

import android.content.Context;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 创建支持http和https的HttpClient。
 * 这个客户端由所有请求线程共用（MyApplication.getHttpsClient），所以用线程安全的连接池。
 */
public class HttpClientSslHelper {
	// 连接和读取超时（毫秒）
	private static final int CON_TIMEOUT = 30000;
	private static final int SO_TIMEOUT = 30000;
	// 连接池大小
	private static final int MAX_TOTAL = 20;
	private static final int MAX_PER_ROUTE = 10;

	/**
	 * Created once under the class lock taken by getSslHttpClient and never replaced afterwards.
	 */
	private static HttpClient sClient;

	/**
	 * 得到共享的HttpClient：http默认80端口，https默认443端口（按系统默认的证书校验），超时30秒
	 */
	public static synchronized HttpClient getSslHttpClient(Context context) {
		if (sClient == null) {
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			HttpConnectionParams.setConnectionTimeout(params, CON_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);

			// The pool caps connections at 20 overall and 10 per host, so an eleventh simultaneous
			// request to one host waits for a connection to be freed.
			PoolingClientConnectionManager manager = new PoolingClientConnectionManager(
					createSchemeRegistry());
			manager.setMaxTotal(MAX_TOTAL);
			manager.setDefaultMaxPerRoute(MAX_PER_ROUTE);

			sClient = new DefaultHttpClient(manager, params);
		}
		return sClient;
	}

	/**
	 * http和https两种协议。
	 * android.jar（android-all）里带有旧版的org.apache.http.conn.ssl.SSLSocketFactory等几个类，
	 * 编译和Robolectric运行时都会用它们代替httpclient里的同名类；旧版只实现LayeredSocketFactory，
	 * 所以https用Scheme(String, SocketFactory, int)注册，两个版本都能用。
	 */
	static SchemeRegistry createSchemeRegistry() {
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
		registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		return registry;
	}
}

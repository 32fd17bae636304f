/*
 * Static helpers that send GET, POST, PUT and DELETE requests with Apache HttpClient and return
 * the reply body as a string. Each public method checks the URL, builds the request and funnels it
 * into getResponse, which executes it on a new client and yields the UTF-8 body only for status
 * 200. Every other outcome short of an exception returns null. Transport failures propagate as
 * ClientProtocolException or IOException. isConnected and the context-taking POST overload depend
 * on init having stored a Context first.
 */
package com.jalmebex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalmebex.custom.MyToast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class DanNetUtil {

    /**
     * Must be set through init before isConnected is called; that method reads it without a
     * check.
     */
    private static Context sContext;

    /**
     * Stores the Context read by isConnected; it stays in the static field until init is called
     * again.
     */
    public static void init(Context context) {
        sContext = context;
    }

    private DanNetUtil() {

    }

    /**
     * 判断是否手机是否联网
     */
    public static boolean isConnected() {
        // Returns true as soon as any network reports CONNECTED; if the service is missing, it
        // returns no networks, or none is connected, it shows a toast and returns false.
        ConnectivityManager connectivityManager = (ConnectivityManager) sContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] allNetworkInfo = connectivityManager
                    .getAllNetworkInfo();
            if (allNetworkInfo != null) {
                for (NetworkInfo networkInfo : allNetworkInfo) {
                    if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        MyToast.show("网络不给力");
        return false;
    }

    /**
     * Get请求，是否无参数后都可以使用
     *
     * @throws URISyntaxException
     * @throws IOException
     * @throws ClientProtocolException
     */
    public static String getResponseForGet(String strURL,
                                           ArrayList<BasicNameValuePair> params)
            throws URISyntaxException, ClientProtocolException, IOException {
        // 请求地址无效，返回null
        if (strURL == null || "".equals(strURL)) {
            return null;
        }
        HttpUriRequest httpRequest = null;
        // Without parameters the URL is used as given; otherwise the pairs are form-encoded in
        // UTF-8 and appended after "?", e.g. [(a,1),(b,2)] becomes strURL + "?a=1&b=2". The joined
        // string must parse as a URI or URISyntaxException is thrown.
        if (params == null || params.size() == 0) {
            httpRequest = new HttpGet(strURL);
        } else {
            httpRequest = new HttpGet(new URI(strURL
                    + "?"
                    + URLEncodedUtils.format(params,
                    "utf-8")));
        }
        return getResponse(httpRequest);
    }

    /**
     * post请求
     *
     * @param url
     * @param params
     * @throws IOException
     * @throws ClientProtocolException
     */
    public static String getResponseForPost(String url,
                                            ArrayList<BasicNameValuePair> params, Context context)
            throws ClientProtocolException, IOException {
        String result = null;
        // Gates on the Context stored by init, not the context argument; when offline it returns
        // null without sending, and isConnected has already shown a toast.
        if (isConnected()) {
            result = getResponseForPost(url, params);
        } else {
            // 网络未连接
            result = null;
        }
        return result;
    }

    public static String getResponseForPost(String url,
                                            ArrayList<BasicNameValuePair> params)
            throws ClientProtocolException, IOException {
        String result = null;
        // A null or empty url skips the request and returns null.
        if (url == null || "".equals(url)) {
            // url无效
        } else {
            HttpPost httpPost = new HttpPost(url);
            try {
                // An empty or null list sends the POST without a body; otherwise the pairs go as a
                // UTF-8 form-encoded entity.
                if (params != null && params.size() != 0) {
                    // 添加参数
                    httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                }
                result = getResponse(httpPost);
            } catch (UnsupportedEncodingException e) {
                // An unsupported encoding is only logged, leaving result null.
                e.printStackTrace();
            }

        }
        return result;
    }

    /**
     * Same flow as the two-argument POST: a null or empty url gives null, and non-empty params
     * become a UTF-8 form body.
     */
    public static String getResponseForPut(String url,
                                           ArrayList<BasicNameValuePair> params)
            throws ClientProtocolException, IOException {
        String result = null;
        if (url == null || "".equals(url)) {
            // url无效
        } else {
            HttpPut httpPut = new HttpPut(url);
            try {
                if (params != null && params.size() != 0) {
                    // 添加参数
                    httpPut.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                }
                result = getResponse(httpPut);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
        return result;
    }

    /**
     * Attaches params as the request's HttpParams settings while the URL is sent unchanged; null
     * params sends the bare request.
     */
    public static String getResponseForDelete(String url, HttpParams params)
            throws ClientProtocolException, IOException {
        String result = null;
        if (url == null || "".equals(url)) {
            // url无效
        } else {
            HttpDelete httpDel = new HttpDelete(url);
            try {
                if (params != null) {
                    // 添加参数
                    httpDel.setParams(params);
                }
                result = getResponse(httpDel);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
        return result;
    }

    /**
     * Sends the URL exactly as given, so any parameters must already be in its query string, as
     * DanNetTask builds them.
     */
    public static String getResponseForDelete(String url)
            throws ClientProtocolException, IOException {
        String result = null;
        if (url == null || "".equals(url)) {
            // url无效
        } else {
            HttpDelete httpDel = new HttpDelete(url);
            try {
                result = getResponse(httpDel);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
        return result;
    }

    private static String getResponse(HttpUriRequest httpRequest)
            throws ClientProtocolException, IOException {
        // A new client is built per call, so nothing such as connections or cookies is shared
        // between requests; connection and socket timeouts are both 25 000 ms.
        HttpClient httpClient = new DefaultHttpClient();
        httpClient.getParams().setParameter("http.connection.timeout", 25 * 1000);
        httpClient.getParams().setParameter("http.socket.timeout", 25 * 1000);
        String result = null;
        HttpResponse httpResponse = httpClient.execute(httpRequest);
        // 获取返回码
        int code = httpResponse.getStatusLine().getStatusCode();
        // Only status 200 reads the body; any other code, including other 2xx codes, returns null,
        // which callers cannot tell apart from an empty URL.
        if (200 == code) {
            result = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
        }
        return result;
    }

}

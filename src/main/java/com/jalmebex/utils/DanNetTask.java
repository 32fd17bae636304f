/*
 * Runs one HTTP call off the main thread and turns its JSON reply into a DanResponse subclass for
 * a callback. doInBackground picks POST, GET, DELETE or PUT by mRequestType, sends it through
 * DanNetUtil, and parses a non-empty body with Gson into mResponseClass. An empty body or any
 * caught exception instead yields a fresh instance of that class carrying msg and the failure
 * state. onPostExecute then wraps the result in a Message and hands it, with mHashCode, to the
 * callback. mMessage is the state shared between the catch blocks and the finally block that
 * decides whether the result is replaced by an error.
 */
package com.jalmebex.utils;

import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.jalmebex.base.DanAsyncTask;
import com.jalmebex.base.DanNetTaskCallBack;
import com.jalmebex.base.DanResponse;
import com.jalmebex.manager.DanCons;
import com.jalmebex.manager.DanRequestManager;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * json异步请求
 *
 */
public class DanNetTask extends DanAsyncTask {

    /**
     * Selects the branch in doInBackground; a value matching none of the four DanRequestManager
     * constants sends nothing and leaves responseStr null, so the result is the empty-body
     * failure.
     */
    private int mRequestType;
    /**
     * dataManager
     */
    private DanNetTaskCallBack mDataManager;
    /**
     * request code
     */
    private int mRequestCode;
    /**
     * 链接
     */
    private String mUrl;
    /**
     * 参数
     */
    private HashMap<String, String> mParams;
    /**
     * 目标结果类
     */
    private Class<? extends DanResponse> mResponseClass;
    /**
     * loading view type
     */
    private int mLoadingViewType;
    /**
     * 日志记录
     */
    private StringBuilder mMessage;
    /**
     * Passed back unchanged as the first argument of onTaskComplete.
     */
    private int mHashCode;
    /**
     * tag
     */
    private String mTag;

    private static final String TAG = "MyNetTask";


    /**
     * Creates the builder on first use; since doInBackground's finally block treats a non-null
     * mMessage as failure, calling this before the task finishes turns any outcome into an error
     * response.
     */
    public StringBuilder getMessage() {
        if (mMessage == null) {
            mMessage = new StringBuilder();
        }
        return mMessage;
    }


    public DanNetTask(int requestType, int hashCode, DanNetTaskCallBack dataManager,
                      int requestCode, String clazzName, String url, HashMap<String, String> params,
                      Class<? extends DanResponse> responseClass, int loadingViewType) {
        mRequestType = requestType;
        this.mHashCode = hashCode;
        this.mDataManager = dataManager;
        this.mRequestCode = requestCode;
        this.mUrl = url;
        this.mParams = params;
        this.mResponseClass = responseClass;
        this.mLoadingViewType = loadingViewType;
        this.mTag = clazzName;
    }


    /**
     * Builds the failure result through the response class's no-argument constructor, so callers
     * still get the expected subtype; if that reflection throws, it falls back to a plain
     * DanResponse.
     */
    private DanResponse getErrorResponse() {
        try {
            return mResponseClass.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return new DanResponse();
    }

    @Override
    protected DanResponse doInBackground(Void... params) {
        DanResponse response = null;
        // -1 is the failure state set on an empty body or an error; a parsed body gets 1.
        int errorState = DanCons.STATUS_FALSE;

        String responseStr = null;
        try {
            // This local copy gets every pair appended as &key=value and is used only in the log
            // line below; the request methods receive mUrl and requestParams instead.
            String url = this.mUrl;
            ArrayList<BasicNameValuePair> requestParams = null;
            if (this.mParams != null && this.mParams.size() != 0) {
                requestParams = new ArrayList<BasicNameValuePair>();
                Set<String> keySet = this.mParams.keySet();
                String key;
                String value;
                for (Iterator<String> it = keySet.iterator(); it.hasNext(); url += ("&" + key + "=" + value)) {
                    key = it.next();
                    value = this.mParams.get(key);
                    requestParams.add(new BasicNameValuePair(key, value));
                }

            }

            // GET and DELETE carry parameters in the query string, while POST and PUT send
            // requestParams as a form body; requestParams stays null when mParams is null or
            // empty.
            switch (mRequestType) {
                case DanRequestManager.REQUEST_TYPE_NETWORK_POST:
                    responseStr = DanNetUtil.getResponseForPost(this.mUrl, requestParams);
                    break;
                case DanRequestManager.REQUEST_TYPE_NETWORK_GET:
                    responseStr = DanNetUtil.getResponseForGet(this.mUrl, requestParams);
                    break;
                case DanRequestManager.REQUEST_TYPE_NETWORK_DELETE:
                    HttpParams httpParams = new BasicHttpParams();
                    // i counts keys so the first gets "?" and the rest "&": {a:1,b:2} gives
                    // "url?a=1&b=2", in HashMap iteration order. Values are URL-encoded as UTF-8.
                    int i = 1;
                    if (this.mParams != null && this.mParams.size() != 0) {
                        Set<String> keySet = this.mParams.keySet();
                        String key;
                        String value;
                        for (Iterator<String> it = keySet.iterator(); it.hasNext(); i++) {
                            key = it.next();
                            value = this.mParams.get(key);
                            httpParams.setParameter(key, value);
                            MyLog.show("DEL方式已经添加参数：" + key + "|值：" + value);
                            if (1 == i) {
                                mUrl += ("?" + key + "=" + URLEncoder.encode(value, "UTF-8"));
                            } else {
                                mUrl += ("&" + key + "=" + URLEncoder.encode(value, "UTF-8"));
                            }
                        }

                    }
                    // The single-argument delete is used, so the parameters travel only in the
                    // query appended to mUrl above, which now keeps that query in the field.
                    responseStr = DanNetUtil.getResponseForDelete(this.mUrl);
                    break;
                case DanRequestManager.REQUEST_TYPE_NETWORK_PUT:
                    responseStr = DanNetUtil.getResponseForPut(this.mUrl, requestParams);
                    break;
            }
            Log.e(mTag, url + "返回:" + responseStr);
            // TextUtils.isEmpty covers both null (status other than 200, empty URL or unmatched
            // type) and an empty body.
            if (TextUtils.isEmpty(responseStr)) {
                response = getErrorResponse();
                response.msg = "请求返回字符串为null";
                response.setState(errorState);
            } else {
                Gson gson = new Gson();
                // A body that is not valid JSON for mResponseClass throws here and is caught by
                // the generic Exception branch.
                response = gson.fromJson(responseStr, this.mResponseClass);
                response.setState(DanCons.STATUS_SUCCESS);
            }

        } catch (ClientProtocolException e) {
            e.printStackTrace();
            getMessage().append("ClientProtocolException");
        } catch (IOException e) {
            e.printStackTrace();
            getMessage().append("IOException");
        } catch (Exception e) {
            e.printStackTrace();
            getMessage().append("MyNetTask:JSON解析异常");
        } finally {
            // Any caught exception leaves mMessage non-null, so a fresh error response with that
            // message and state -1 replaces whatever was built.
            if (mMessage != null) {
                response = getErrorResponse();
                response.msg = mMessage.toString();
                response.setState(errorState);
            }
            // Every returned response, success or failure, carries the original parameter map.
            response.setRequestParams(mParams);
        }
        return response;
    }


    @Override
    protected void onPostExecute(DanResponse result) {
        super.onPostExecute(result);
        Message msg = Message.obtain();
        // what is always 1, arg1 carries the loading view type given to the constructor, and obj
        // carries the response tagged with mRequestCode.
        msg.what = 1;
        msg.arg1 = mLoadingViewType;
        result.setRequestCode(mRequestCode);
        msg.obj = result;
        // Skipped once the callback has been cleared below, so delivery happens at most once per
        // task.
        if (mDataManager != null) {
            mDataManager.onTaskComplete(mHashCode, msg);
        }
        // 释放掉
        mDataManager = null;
    }
}

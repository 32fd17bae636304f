/*
 * Sends a form POST with the stored URL and params through the async client, and turns every reply
 * into a DanResponse for the request manager. On success the body is parsed by Gson into the
 * configured response class. A parse error, a null result or an HTTP failure instead yields a
 * fresh instance marked STATUS_FALSE. Either way the request code is set, the response is wrapped
 * in a Message whose what is 2, and it is passed with the client hash code to dealRespond, after
 * which the manager reference is cleared.
 */
package com.jalmebex.utils;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.jalmebex.base.DanIRequestManager;
import com.jalmebex.base.DanResponse;
import com.jalmebex.manager.DanCons;
import com.jalmebex.manager.DanRequestManager;

import org.apache.http.Header;

/**
 * 以POST提交FORM表单，并把解析后的返回对象交给请求管理器
 */

public class DanUploadImageTask extends AsyncHttpClient {
	/**
	 * Passed back to dealRespond so the manager can route the reply to the caller that started it.
	 */
	private int mClientHashCode;
	private int mRequestCode;
	private DanIRequestManager mDataManager;
	// url:
	private String mUrl;
	// 表单参数：
	private RequestParams mParams;
	// 返回对象类型：
	@SuppressWarnings("rawtypes")
	private Class<? extends DanResponse> mResponseClass;

	public DanUploadImageTask(int clientHashCode, DanRequestManager manager,
			int requestCode, String url, RequestParams params,
			@SuppressWarnings("rawtypes") Class<? extends DanResponse> responseClass) {
		mClientHashCode = clientHashCode;
		mDataManager = manager;
		mRequestCode = requestCode;
		mUrl = url;
		mParams = params;
		mResponseClass = responseClass;
	}

	public RequestHandle post(Context context) {
		// Each call creates a new handler, and that handler reports through this instance's
		// fields.
		return super.post(context, mUrl, mParams, new UploadTask());
	}

	class UploadTask extends AsyncHttpResponseHandler {

		@Override
		public void onFinish() {
			super.onFinish();
		}

		@Override
		public void onProgress(int bytesWritten, int totalSize) {
			super.onProgress(bytesWritten, totalSize);
		}

		@Override
		public void onRetry(int retryNo) {
			super.onRetry(retryNo);
		}

		@SuppressWarnings({ "unchecked", "null" })
		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			// 上传失败时同样交回一个状态为-1的对象，请求方才能结束等待
			DanResponse response = new DanResponse();
			try {
				// If the response class can't be instantiated, the plain DanResponse created above
				// is used instead.
				response = mResponseClass.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The HTTP status is appended to the message, for example 500 gives "上传失败：500".
			response.msg = "上传失败：" + statusCode;
			response.setState(DanCons.STATUS_FALSE);
			Message msg = Message.obtain();
			response.setRequestCode(mRequestCode);
			msg.obj = response;
			// The same what value is used on success and failure; the state field tells them
			// apart.
			msg.what = 2;
			mDataManager.dealRespond(mClientHashCode, msg);
			mDataManager = null;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			// A null body becomes an empty string, and Gson returns null for empty input, which
			// the check below handles like a parse error.
			String json = responseBody == null ? "" : new String(responseBody);
			Log.e("FORM提交返回的JSON", "json = " + json);
			Gson gson = new Gson();
			DanResponse response = null;
			// 解析失败或返回为空时用一个状态为-1的空对象代替
			boolean parseFailed = false;
			try {
				response = gson.fromJson(json, mResponseClass);
			} catch (Exception e) {
				parseFailed = true;
			}
			if (parseFailed || response == null) {
				response = new DanResponse();
				try {
					response = mResponseClass.newInstance();
				} catch (InstantiationException e1) {
					e1.printStackTrace();
				} catch (IllegalAccessException e1) {
					e1.printStackTrace();
				}
				// Only the fallback object is marked STATUS_FALSE; a parsed object keeps the state
				// sent by the server.
				response.setState(DanCons.STATUS_FALSE);
			}

			Message msg = Message.obtain();
			response.setRequestCode(mRequestCode);
			msg.obj = response;
			msg.what = 2;
			mDataManager.dealRespond(mClientHashCode, msg);
			mDataManager = null;
		}
	}
}

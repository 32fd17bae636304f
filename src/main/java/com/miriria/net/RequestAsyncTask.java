/*
 * Runs one form POST per startAsyncTask call on a background thread, parses the reply as JSON into
 * the class of a sample object and reports back through the given Handler. URL and Handler are
 * fixed per instance, and the request type travels in arg1 so one Handler can tell replies apart.
 */
package com.miriria.net;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.miriria.base.Constants;
import com.miriria.mode.BaseResponse;
import com.miriria.util.JsonUtil;
import com.miriria.welcome.MyApplication;
import com.miriria.widget.ProgressDialogBar;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;

/**
 * Android访问网络的时候使用异步线程
 */
public class RequestAsyncTask {

	private Context context = null;
	private ProgressDialogBar progressBar = null;

	private Handler handler;
	private String url;

	public RequestAsyncTask(Context context, Handler handler, String url) {
		this.context = context;
		this.handler = handler;
		this.url = url;
	}

	/**
	 * params must be a List<NameValuePair>; only parserObj's class is used, and it must extend
	 * BaseResponse or the cast in onPostExecute fails.
	 */
	public void startAsyncTask(int requestType, Object params, Object parserObj) {
		new NetAsyncTask(requestType, parserObj).execute(params);
	}

	class NetAsyncTask extends AsyncTask<Object, Void, Object> {

		private Object parser;
		private int type;

		NetAsyncTask(int type, Object parser) {
			this.parser = parser;
			this.type = type;
		}

		@Override
		protected Object doInBackground(Object... params) {
			List<NameValuePair> nameValuePair = (List<NameValuePair>) params[0];
			HttpClient httpsClient = MyApplication.getHttpsClient(context);
			// 执行网络请求的操作
			String resultStr = HttpRequest.httpForPostRequest(url,
					nameValuePair, httpsClient, false);
			// 请求参数返回的结果
			if (!"".equals(resultStr)) {
				// An empty reply skips parsing and yields null, which onPostExecute turns into
				// Handler_Exception.
				return JsonUtil.fromJson(resultStr, parser.getClass());
			} else {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (progressBar != null) {
				progressBar.dismiss();
			}
			if (result != null) {
				BaseResponse response = (BaseResponse) result;
				Message msg = Message.obtain();
				msg.what = Constants.Handler_Success;
				msg.arg1 = type;
				// A parsed reply whose isSuccess() is false still travels in obj, but with what
				// set to Handler_Failed.
				if (!response.isSuccess()) {
					msg.what = Constants.Handler_Failed;
				}
				msg.obj = result;
				handler.sendMessage(msg);
			} else {
				handler.sendEmptyMessage(Constants.Handler_Exception);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog goes into the outer field that onPostExecute dismisses; with no context,
			// none is shown.
			if (context != null) {
				progressBar = ProgressDialogBar.createDialog(context);
			}
		}
	}
	
	
}

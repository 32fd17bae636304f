/*
 * Sends a GET request in the background and turns the JSON reply into an instance of the given
 * DanResponse subclass. doInBackground builds query pairs, calls DanNetUtil.getResponseForGet and
 * returns the parsed response or an error response carrying msg and the failure state.
 * onPostExecute stamps the request code and passes the result to the manager in a Message with
 * what 1, along with the caller's hash code.
 */
package com.jalmebex.utils;

import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.jalmebex.base.DanAsyncTask;
import com.jalmebex.base.DanIRequestManager;
import com.jalmebex.base.DanResponse;
import com.jalmebex.manager.DanCons;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;

public class DanGetTask extends DanAsyncTask {
	private DanIRequestManager mDataManager;
	private HashMap<String, String> mParams;
	private String mUrl;
	private int mRequestCode;
	private int mHashCode;
	private static final String TAG = "MyGetTask";
	private StringBuilder mMessage;
	/**
	 * Created lazily, so a non-null mMessage is the only sign that a catch block ran.
	 */
	public StringBuilder getMessage(){
		if (mMessage == null){
			mMessage = new  StringBuilder();
		}
		return mMessage;
	}
	private Class<? extends DanResponse> mResponseClass;
	public DanGetTask(int hashCode,DanIRequestManager manager,int requestCode,String url,HashMap<String, String> params,
					  Class<? extends DanResponse> responseClass) {
		mHashCode = hashCode;
		mDataManager = manager;
		mRequestCode = requestCode;
		mUrl = url;
		mParams = params;
		mResponseClass = responseClass;
	}
	
	/**
	 * Needs an accessible no-arg constructor on mResponseClass; otherwise it falls back to a plain
	 * DanResponse.
	 */
	private DanResponse getErrorResponse(){
		try {
			return mResponseClass.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return new DanResponse();
	}

	/**  doInBackground方法内部执行操作的时候尽量要避免在内部操作UI组件  */  
	@Override
	protected DanResponse doInBackground(Void... params) {
		DanResponse respond = null;
		// -1 marks an empty reply or an error. A parsed reply gets state 1.
		int state = DanCons.STATUS_FALSE;
		boolean hasError = false;
		StringBuilder builder = null;
		try {
			ArrayList<BasicNameValuePair> pairs = null;
			String strParams = null;
			// A null or empty map sends no pairs; a map {"id":"3"} gives one pair id=3.
			if (mParams != null && mParams.size() != 0){
				strParams = mParams.toString();
				pairs = new ArrayList<BasicNameValuePair>();
				Set<String> keys = mParams.keySet();
				for (String key : keys) {
					pairs.add(new BasicNameValuePair(key, mParams.get(key)));
				}
			}
			String jsonString = DanNetUtil.getResponseForGet(mUrl,pairs);
			Log.e(TAG,"参数："+strParams+"||返回:"+jsonString);
			if (TextUtils.isEmpty(jsonString)){
				respond = getErrorResponse();
				respond.msg = "请求返回字符串为null";
				respond.setState(state);
			}else{
				Gson gson = new Gson();
				// If Gson yields null, the next setState throws and the general catch records it
				// as a JSON parse error.
				respond = gson.fromJson(jsonString, mResponseClass);
				respond.setState(DanCons.STATUS_SUCCESS);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			getMessage().append("ClientProtocolException");
		} catch (IOException e) {
			e.printStackTrace();
			getMessage().append("IOException");
		} catch (Exception e) {
			e.printStackTrace();
			getMessage().append(TAG+":JSON解析异常");
		} finally{
			// The catch blocks wrote the error into mMessage.
			hasError = mMessage != null;
			builder = mMessage;
			// A replacement is built only when no response exists yet; message and failure state
			// are added only if a catch block ran.
			if (respond == null){
				respond = getErrorResponse();
				// After an error the replacement carries its message and state -1.
				if (hasError){
					respond.msg = builder.toString();
					respond.setState(state);
				}
			}
		}
		return respond;
	}
	
	/**
	 * 这里的Result就是上面doInBackground执行后的返回值  
	 */
	@Override
	protected void onPostExecute(DanResponse result) {
		super.onPostExecute(result);
		Message msg = Message.obtain();
		msg.what = 1;
		result.setRequestCode(mRequestCode);
		msg.obj = result;
		if (mDataManager != null){
			mDataManager.dealRespond(mHashCode,msg);
		}
		// Clearing the manager makes the task deliver at most once and stops it from holding the
		// manager.
		mDataManager = null;
	}
}

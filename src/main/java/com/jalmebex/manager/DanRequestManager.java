/*
 * Singleton that takes DanRequest messages from clients, starts the matching network, upload or
 * form task, and routes each result back to the client that asked. dealRequest registers the
 * client in mClients under its hashCode and dispatches the request. When the request is submitted,
 * it raises both a per-client pending count and a global count. Tasks are given the singleton as
 * their callback; onTaskComplete passes results to dealRespond, which lowers both counts, puts the
 * client's remaining count in msg.arg2 and hands the message to the client if it is still
 * attached. init must run before any request, because the tasks and the upload context come from
 * the static instance.
 */
package com.jalmebex.manager;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.jalmebex.base.DanFormRequest;
import com.jalmebex.base.DanIClient;
import com.jalmebex.base.DanIRequestManager;
import com.jalmebex.base.DanNetTaskCallBack;
import com.jalmebex.base.DanRequest;
import com.jalmebex.base.DanResponse;
import com.jalmebex.utils.DanNetTask;
import com.jalmebex.utils.DanNetUtil;
import com.jalmebex.utils.DanUploadImageTask;
import com.jalmebex.utils.DanUploadRequest;
import com.jalmebex.utils.MyLog;
import com.jalmebex.yzhUtils.DanFormFile;
import com.jalmebex.yzhUtils.DanHttpRequester;

import java.util.HashMap;

public class DanRequestManager implements DanIRequestManager,
		DanNetTaskCallBack {

	public static final String TAG = "DataManager";
	public static final int REQUEST_TYPE_NETWORK_POST = 1;
	public static final int REQUEST_TYPE_UPLOAD = 2;
	public static final int REQUEST_TYPE_NETWORK_GET = 3;
	public static final int REQUEST_TYPE_NETWORK_PUT = 4;
	public static final int REQUEST_TYPE_NETWORK_DELETE = 5;
	public static final int REQUEST_TYPE_NETWORK_FORM = 6;

	private final SparseArray<DanIClient> mClients = new SparseArray<DanIClient>();
	private final SparseArray<Integer> mClientRequestCounts = new SparseArray<Integer>();
	private Context mContext;
	private int mRequestCount = 0;

	private static DanRequestManager sDataManager;

	/**
	 * 构造
	 */
	private DanRequestManager() {
	}

	/**
	 * Creates the singleton only on the first call, and later calls keep the first context. A null
	 * context is logged but still stored.
	 */
	public static void init(Context context) {
		if (null == context) {
			MyLog.show(TAG + "初始化异常,context不能为空!");
		}
		if (null == sDataManager) {
			sDataManager = new DanRequestManager();
			sDataManager.mContext = context;
		}
	}

	public static DanRequestManager getDataManager() {
		return sDataManager;
	}

	/**
	 * 把发送请求的客户端存起来
	 */
	@Override
	public boolean attach(DanIClient client) {
		// Clients are keyed by hashCode, so attaching the same client again just replaces its
		// entry.
		mClients.put(client.hashCode(), client);
		return true;
	}

	/**
	 * 回收处理完请求的客户端
	 */
	@Override
	public boolean detach(int clientHashCode) {
		// Removes only the client reference; its pending count stays, so later responses for it
		// are counted down but not delivered.
		mClients.delete(clientHashCode);
		return true;
	}

	/**
	 * 分发客户端发过来的请求
	 */
	@Override
	public boolean dealRequest(DanIClient client, Message msg) {
		// The client is attached even when dispatch fails, so it stays registered until detach is
		// called.
		attach(client);
		boolean dealResult = dispatchTask(client, msg);
		if (dealResult) {
			int hashcode = client.hashCode();
			// Counts rise only for submitted requests. Example: a client with 2 pending requests
			// that submits one more now has 3, and mRequestCount rises by one.
			int pendingRequestCount = mClientRequestCounts.get(hashcode,
					Integer.valueOf(0));
			mClientRequestCounts.put(hashcode, pendingRequestCount + 1);
			mRequestCount++;
		}
		return dealResult;
	}

	/**
	 * 处理客户端请求
	 * 
	 * @param client
	 *            发送请求的客户端
	 * @param msg
	 *            携带请求的消息
	 * @return 请求是否已提交
	 */
	private boolean dispatchTask(DanIClient client, Message msg) {
		// 检查请求参数是否合法
		if (null == msg.obj || !DanRequest.class.isInstance(msg.obj)) {
			return false;
		}

		// 准备请求参数,回调参数
		int clientHashCode = client.hashCode();
		return requestTaskHandle(client, clientHashCode, (DanRequest) msg.obj);

	}

	/**
	 * 按请求类型处理请求
	 * 
	 * @param client
	 *            发送请求的客户端
	 * @param clientHashCode
	 *            客户端的hashCode
	 * @param request
	 *            父类请求类
	 * @return 请求是否已提交
	 */
	private boolean requestTaskHandle(DanIClient client, int clientHashCode,
			DanRequest request) {
		// requestCode is the request's own hashCode; it is stamped on the response so the client
		// can tell which request answered.
		int loadingViewType = request.mLoadingViewType;
		DanNetTaskCallBack danNetTaskCallBack = sDataManager;
		int requestCode = request.hashCode();
		String requestUrl = request.mUrl;
		HashMap<String, String> params = request.getParams();
		Class<? extends DanResponse> responseClass = request.mResponseClass;
		// A missing URL or response class is reported to the request with a null message and
		// returns false, so dealRequest does not count it.
		if (TextUtils.isEmpty(requestUrl) || null == responseClass) {
			request.handleMessage(null);
			return false;
		}
		int requestType = request.getmRequestType();

		// 检测网络
		if (!DanNetUtil.isConnected()) {
			// When offline, a failure response is built from the request's response class and
			// handed straight to the request, not to the client, and nothing is counted. If that
			// class cannot be created with a no-argument constructor, only a stack trace is
			// printed.
			Message msgResponse = Message.obtain();
			msgResponse.what = requestType;
			try {
				DanResponse response = responseClass.newInstance();
				response.setRequestCode(requestCode);
				response.msg = "网络不给力！";
				response.setState(DanCons.STATUS_FALSE);
				msgResponse.obj = response;
				request.handleMessage(msgResponse);
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			return false;
		}

		// 请求类型
		boolean result = true;
		switch (requestType) {
		case REQUEST_TYPE_NETWORK_POST:
		case REQUEST_TYPE_NETWORK_GET:
		case REQUEST_TYPE_NETWORK_DELETE:
		case REQUEST_TYPE_NETWORK_PUT:
			// POST, GET, DELETE and PUT all go through one DanNetTask. It receives the request
			// type, the client's hash, this manager as callback and the client's simple class
			// name.
			DanNetTask netTask = new DanNetTask(requestType, clientHashCode,
					danNetTaskCallBack, requestCode, client.getClass()
							.getSimpleName(), requestUrl, params,
					responseClass, loadingViewType);

			netTask.execute();
			break;
		case REQUEST_TYPE_UPLOAD:
			// Upload requests must be DanUploadRequest instances; anything else is refused and
			// nothing is sent.
			if (!DanUploadRequest.class.isInstance(request)) {
				Log.e(TAG, "提交的请求类非MyUploadRequest");
				result = false;
				break;
			}
			DanUploadRequest uploadRequest = (DanUploadRequest) request;
			// These re-read values from the same object already read above, because uploadRequest
			// and request are one instance.
			clientHashCode = client.hashCode();
			requestCode = uploadRequest.hashCode();
			requestUrl = uploadRequest.mUrl;
			RequestParams updateParams = uploadRequest.getUpdateParams();
			responseClass = request.mResponseClass;
			// Unlike the other paths, uploads also need non-null RequestParams from
			// getUpdateParams.
			if (TextUtils.isEmpty(requestUrl) || null == updateParams
					|| null == responseClass) {
				uploadRequest.handleMessage(null);
				result = false;
			} else {
				DanUploadImageTask uploadTask = new DanUploadImageTask(
						clientHashCode, sDataManager, requestCode, requestUrl,
						updateParams, responseClass);
				// The upload uses the context stored by init.
				uploadTask.post(mContext);
			}
			break;

		case REQUEST_TYPE_NETWORK_FORM:
			// A request with the form type must be a DanFormRequest, because the cast here has no
			// type check.
			DanFormRequest formRequest = (DanFormRequest) request;
			DanFormFile[] formFiles = formRequest.getFormFiles();

			DanHttpRequester requester = DanHttpRequester.getInstance();
			// Copied into locals so the anonymous listener can capture them.
			int formClientHashCode = client.hashCode();
			DanNetTaskCallBack formCallBack = sDataManager;
			Class<? extends DanResponse> formResponseClass = responseClass;
			final int formRequestCode = requestCode;
			requester.startUpload(requestUrl, params, formFiles,
					new DanHttpRequester.OnRequestListener() {

						@Override
						public void onProgressing(int currentSize, int totalSize) {
						}

						@Override
						public void onFinish(String jsonStr) {
							Log.e("RequestManager", "form提交返回的字符串:" + jsonStr);
							DanResponse response = null;
							// An empty body gives a failure response. A body that Gson parses is
							// always marked as a success; one it cannot parse gives a failure too.
							if (TextUtils.isEmpty(jsonStr)) {
								try {
									response = formResponseClass.newInstance();
									response.msg = "请求返回字符串为空";
									response.setState(DanCons.STATUS_FALSE);
								} catch (InstantiationException e) {
									e.printStackTrace();
								} catch (IllegalAccessException e) {
									e.printStackTrace();
								}
							} else {
								try {
									Gson gson = new Gson();
									response = gson.fromJson(jsonStr,
											formResponseClass);
									response.setState(DanCons.STATUS_SUCCESS);
								} catch (Exception e) {
								}
							}
							if (null == response) {
								try {
									response = formResponseClass.newInstance();
								} catch (Exception e) {
									response = new DanResponse();
								}
								response.msg = "请求返回字符串解析失败";
								response.setState(DanCons.STATUS_FALSE);
							}
							// The result reaches dealRespond like any task result, with what set
							// to the form type and the request code put on the response.
							Message msg = Message.obtain();
							msg.what = REQUEST_TYPE_NETWORK_FORM;
							response.setRequestCode(formRequestCode);
							msg.obj = response;
							if (formCallBack != null) {
								formCallBack.onTaskComplete(
										formClientHashCode, msg);
							}
						}

					});
			// result stays true here, so once startUpload returns the form request is counted as
			// pending.
			String paramsText = null;
			if (params != null) {
				paramsText = params.toString();
			}
			Log.e("mylib", "请求的FORM参数：" + paramsText);
			break;
		// Unknown request types are refused and not counted.
		default:
			result = false;
			break;
		}
		return result;
	}

	@Override
	public boolean dealRespond(int clientHashCode, Message msg) {
		// Both counts drop even for a detached client. With no stored count, the default 0 becomes
		// -1, so arg2 can be negative. Example: a client with 3 pending gets arg2 = 2.
		mRequestCount--;
		int pendingRequestCount = mClientRequestCounts.get(clientHashCode,
				Integer.valueOf(0));

		mClientRequestCounts.put(clientHashCode, --pendingRequestCount);
		msg.arg2 = pendingRequestCount;
		DanIClient client = mClients.get(clientHashCode);
		if (client != null) {
			Log.e(client.getClass().getSimpleName(), "请求数剩下：" + mRequestCount);
		}
		// Returns the client's own handling result, or false when the client is no longer
		// attached.
		return null != client ? client.handleMessage(msg) : false;
	}

	@Override
	public void onTaskComplete(int clientHashCode, Message msg) {
		// Task callback entry point; the boolean from dealRespond is discarded.
		dealRespond(clientHashCode, msg);
	}

}

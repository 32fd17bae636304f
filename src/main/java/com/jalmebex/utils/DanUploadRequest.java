/*
 * Base for upload requests: it marks itself as the upload type, calls init() when the URL or
 * response class is unset, then stores the form params and passes itself to the manager inside a
 * Message.
 */
package com.jalmebex.utils;

import android.os.Message;

import com.loopj.android.http.RequestParams;
import com.jalmebex.base.DanIRequestManager;
import com.jalmebex.base.DanRequest;
import com.jalmebex.manager.DanRequestManager;

/**
 * 进行FORM表单操作
 */
public abstract class DanUploadRequest extends DanRequest {
	private RequestParams params = new RequestParams();

	public DanUploadRequest() {
		// upload request type
		mRequestType = DanRequestManager.REQUEST_TYPE_UPLOAD;
	}

	public boolean executeUpdate(RequestParams params, DanIRequestManager manager) {
		boolean isOk = false;
		if (manager == null ) {
			return isOk;
		}
		// executeUpdate returns false when the manager is null or init still leaves either value
		// unset.
		if (mUrl == null || mResponseClass == null) {
			init();
		}
		if (mUrl != null && mResponseClass != null) {
			this.params = params;
			Message msg = Message.obtain();
			msg.obj = this;
			isOk = manager.dealRequest(this, msg);
		}
		return isOk;
	}

	public RequestParams getUpdateParams() {
		return this.params;
	}
}

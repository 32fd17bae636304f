/*
 * Request that sends form files along with its parameters, and is marked as a form request type in
 * its constructor.
 */
package com.jalmebex.base;

import android.os.Message;

import com.jalmebex.manager.DanRequestManager;
import com.jalmebex.yzhUtils.DanFormFile;

import java.util.HashMap;

public abstract class DanFormRequest extends DanRequest {
  private DanFormFile[] mFormFiles;

  public DanFormRequest() {

    // form request type
    mRequestType = DanRequestManager.REQUEST_TYPE_NETWORK_FORM;
  }

  public DanFormFile[] getFormFiles() {
    return mFormFiles;
  }

  /**
   * Returns false if there is no manager, or if url or response class is still null after init;
   * otherwise it stores params and files, then hands itself over as msg.obj.
   */
  public boolean execute(HashMap<String, String> params, DanFormFile[] files, DanIRequestManager requestManager) {
    boolean ok = false;
    if (requestManager != null) {
      init();
      if (mUrl == null || mResponseClass == null) {
      } else {
        mParams = params;
        mFormFiles = files;
        Message msg = Message.obtain();
        msg.obj = this;
        ok = requestManager.dealRequest(this, msg);
      }
    }
    return ok;
  }

}

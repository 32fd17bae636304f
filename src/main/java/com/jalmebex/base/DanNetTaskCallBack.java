/*
 * Callback for a finished task, with its request code and message.
 */
package com.jalmebex.base;

import android.os.Message;

public interface DanNetTaskCallBack {

  public void onTaskComplete(int requestCode, Message message);
}

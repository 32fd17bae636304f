/*
 * Callback that takes a Message and returns whether it handled it.
 */
package com.jalmebex.base;

import android.os.Message;

public interface DanIClient {


    public boolean handleMessage(Message msg);
}

/*
 * Contract for registering clients by hash code and routing requests and responses.
 */
package com.jalmebex.base;

import android.os.Message;

public interface DanIRequestManager {

  public boolean attach(DanIClient client);

  public boolean detach(int ClientHashCode);

  public boolean dealRequest(DanIClient requestClient,Message msg);

  public boolean dealRespond(int clientHashCode, Message msg);

}

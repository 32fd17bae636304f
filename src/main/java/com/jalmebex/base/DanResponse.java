/*
 * Serializable result of a network request. It carries a state that defaults to 1, a message, the
 * request parameters, and a request code.
 */
package com.jalmebex.base;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 网络请求成功后返回数据
 */
public class DanResponse implements Serializable, Cloneable {

    private static final long serialVersionUID = -4800965058751014723L;
    /**
     * 状态
     */
    private int state = 1;
    /**
     * 消息
     */
    public String msg;

    /**
     * The request fragment and activity compare this with attached clients' hash codes to choose
     * who receives the response.
     */
    private int requestCode;

    /**
     * 请求参数
     */
    private HashMap<String, String> params;

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setRequestParams(HashMap<String, String> params) {
        this.params = params;
    }

    public HashMap<String, String> getRequestParams() {
        return this.params;
    }
}

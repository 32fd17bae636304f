package com.jalmebex.base;

import android.os.Message;

import com.jalmebex.manager.DanRequestManager;

import java.util.HashMap;

public abstract  class DanRequest implements DanIClient {
    /**
     * Default type 1. Subclasses overwrite it, as DanFormRequest sets 6 and DanUploadRequest 2.
     */
    protected int mRequestType = DanRequestManager.REQUEST_TYPE_NETWORK_POST;
    protected HashMap<String, String> mParams;

    public static final int LOADING_TYPE_NORMAL = 0;
    public static final int LOADING_TYPE_LIST = 1;
    
    public int mLoadingViewType = LOADING_TYPE_NORMAL;
    
    
    public HashMap<String, String> getParams() {
        return mParams;
    }
    public void setRequestType(int requestType) {
        mRequestType = requestType;
    }
    public int getmRequestType() {
        return mRequestType;
    }
    /**
     * @Description: 初始化请求
     * @param params
     * @param requestManager
     * @return
     **/
    public boolean execute(HashMap<String, String> params, DanIRequestManager requestManager) {
        // Stays false when there is no manager or when init cannot supply both url and response
        // class. The message then carries this request as obj.
        boolean ok = false;
        if (requestManager != null) {
            init();
            if (mUrl == null || mResponseClass == null) {
            } else {
                mParams = params;
                Message msg = Message.obtain();
                msg.obj = this;
                ok = requestManager.dealRequest(this, msg);
            }
        }
        return ok;

    }
    /**
     * @Description: 初始化数据
     **/
    protected void init() {
        // Values set beforehand win. The abstract getters only fill fields that are still null.
        if (mUrl == null) {
            mUrl = getUrl();
        }
        if (mResponseClass == null) {
            mResponseClass = getResponseClass();
        }
        // Reads the field back into itself, so this only changes the type when a subclass
        // overrides getmRequestType.
        mRequestType = getmRequestType();
    }
    
    public String mUrl;
    /**
     * @Description: 获取URL（子类实现）
     * @return
     **/
    public  abstract String getUrl();
    
    public Class<? extends DanResponse> mResponseClass;
    /**
     * @Description: 获取Response对应的Class（子类实现）
     * @return
     **/
    public abstract Class<? extends DanResponse> getResponseClass();
    
    @Override
    public boolean handleMessage(Message msg) {
        
        // A null message means the request had no url or response class and was not sent.
        Object tObject = msg != null ? msg.obj : null;
        //由应用层处理
        onDispatchMessage(tObject);
        // Always reports the message as handled, whatever the payload.
        return true;
    }
    
    
    /**
     * @Description: 交由子类处理
     * @param object
     **/
    public abstract void onDispatchMessage(Object object);
    
}

// Stand-in for the Baidu trace SDK's OnStartTraceListener: told the result of LBSTraceClient.startTrace.
package com.baidu.trace;

public interface OnStartTraceListener {
    void onTraceCallback(int code, String message);

    void onTracePushCallback(byte type, String message);
}

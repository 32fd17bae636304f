// Stand-in for the Baidu trace SDK's OnStopTraceListener: told the result of LBSTraceClient.stopTrace.
package com.baidu.trace;

public interface OnStopTraceListener {
    void onStopTraceSuccess();

    void onStopTraceFailed(int code, String message);
}

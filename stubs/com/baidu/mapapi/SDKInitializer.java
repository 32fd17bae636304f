// Stand-in for the Baidu map SDK's SDKInitializer: the stand-in map needs nothing loaded.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private SDKInitializer() {
    }

    public static void initialize(Context context) {
    }
}

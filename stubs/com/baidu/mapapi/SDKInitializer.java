// Stand-in for the Baidu map SDK's SDKInitializer: records that the app initialised the map SDK; nothing to load.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static volatile boolean initialized;

    private SDKInitializer() {
    }

    public static void initialize(Context context) {
        initialized = context != null;
    }

    /** For tests: whether initialize(Context) has run with a context. */
    public static boolean isInitialized() {
        return initialized;
    }
}

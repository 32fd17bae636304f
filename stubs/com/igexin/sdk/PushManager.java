// Stand-in for Getui's PushManager: a singleton whose initialize(Context) does nothing:
// no push service is registered and nothing is sent.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
    }
}

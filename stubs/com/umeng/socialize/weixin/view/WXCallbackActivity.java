// Stand-in for Umeng share's WXCallbackActivity: the WeChat callback target. There is no WeChat
// here, so a started instance has nothing to handle and finishes at once.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}

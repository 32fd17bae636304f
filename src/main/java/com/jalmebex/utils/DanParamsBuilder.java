/*
 * Collects request parameters from TextViews into a map and records the labels of required fields
 * left empty, so the caller can check completeness before sending. addParam fills both, getParams
 * hands out the map, and isCheckSuccess reports whether any required field was missing, showing a
 * toast with the joined labels when one was.
 */
package com.jalmebex.utils;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalmebex.custom.MyToast;

import java.util.HashMap;

/**
 * 网络请求参数整合工具
 *
 *
 */
public class DanParamsBuilder {

    private HashMap<String, String> mMap;
    private boolean mMissParam = false;
    private StringBuilder mBuilder;

    /**
     * 添加参数
     */
    public void addParam(String msg, String key, View textView, boolean notNull) {
        // Null arguments or a view that is not a TextView are only logged; they are neither stored
        // nor counted as missing.
        if (key == null || textView == null || msg == null || !TextView.class.isInstance(textView)) {
            MyLog.show("MyParamsBuilder-参数获取失败");
            return;
        }
        TextView t = (TextView) textView;
        String content = t.getText().toString();
        if (TextUtils.isEmpty(content)) {
            // Empty optional fields are dropped; each empty required field adds its label,
            // comma-joined, e.g. "Name" then "Phone" gives "Name,Phone".
            if (notNull) {
                // 提示且不做参数生成
                if (mBuilder == null) {
                    mBuilder = new StringBuilder();
                    mBuilder.append(msg);
                } else {
                    mBuilder.append("," + msg);
                }
                mMissParam = true;
            }
        } else {
            if (mMap == null) {
                mMap = new HashMap<String, String>();
            }
            // A repeated key overwrites the earlier value.
            mMap.put(key, content);
        }
    }

    /**
     * Never returns null; the caller gets the builder's own map.
     */
    public HashMap<String, String> getParams() {
        if (mMap == null) {
            mMap = new HashMap<String, String>();
        }
        return mMap;
    }

    public boolean isCheckSuccess() {
        if (mMissParam) {
            showToast();
        }
        return !mMissParam;
    }

    /**
     * 不弹出提示
     */
    public boolean isCheckSuccessWithNoToast() {
        return !mMissParam;
    }

    private void showToast() {
        if (mBuilder != null) {
            MyToast.show("请输入：" + mBuilder.toString());
        }
    }
}

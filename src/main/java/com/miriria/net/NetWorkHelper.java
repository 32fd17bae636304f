/*
 * Answers whether the device has a connected network, returning false whenever the context, the
 * connectivity service or the active network is missing.
 */
package com.miriria.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态检查
 */
public class NetWorkHelper {

	/**
	 * 当前是否有已连接的网络；context为null（如Fragment还没有attach）时返回false
	 */
	public static boolean isNetworkAvailable(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}

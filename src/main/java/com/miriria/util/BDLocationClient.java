/*
 * Wraps the Baidu location client. The constructor registers a forwarding listener and sets the
 * options, setOnLocationListener stores the callback and starts locating, and stopLocation halts
 * it. Fixes then arrive about every five seconds until stopped.
 */
package com.miriria.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位工具：包装百度 LocationClient。设置监听后开始定位（百度经纬度 bd09ll，带地址信息），
 * 每次收到的位置都交给 OnLocationListener，直到 stopLocation()。
 */
public class BDLocationClient {

	/** 两次定位的间隔（毫秒） */
	private static final int SCAN_SPAN = 5000;

	private LocationClient mLocationClient;
	private OnLocationListener mOnLocationListener;

	/**
	 * Forwards each fix to the current callback; fixes that arrive while it is null are dropped.
	 */
	private BDLocationListener mListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (mOnLocationListener != null) {
				mOnLocationListener.OnUpdateLocation(location);
			}
		}
	};

	public BDLocationClient(Context context) {
		mLocationClient = new LocationClient(context);
		mLocationClient.registerLocationListener(mListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setScanSpan(SCAN_SPAN);
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(false);
		mLocationClient.setLocOption(option);
	}

	/**
	 * 设置位置监听并开始定位
	 */
	public void setOnLocationListener(OnLocationListener listener) {
		mOnLocationListener = listener;
		// Calling this again swaps the callback and calls start again on the same client.
		mLocationClient.start();
	}

	/**
	 * 停止定位
	 */
	public void stopLocation() {
		mLocationClient.stop();
	}

	public interface OnLocationListener {
		void OnUpdateLocation(BDLocation location);
	}
}

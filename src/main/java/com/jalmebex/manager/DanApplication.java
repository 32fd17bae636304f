/*
 * Application subclass that stores itself in a static field when constructed. In onCreate it sets
 * up the request manager, the toast singleton, the network utility and the image loader manager,
 * in that order.
 */
package com.jalmebex.manager;

import android.app.Application;
import android.util.DisplayMetrics;

import com.jalmebex.custom.MyToast;
import com.jalmebex.utils.DanNetUtil;

/**
 * 
 * @description 应用的application，在此进行sdk的初始化
 * 
 */
public class DanApplication extends Application {

	public static DanApplication sInstance;
	private static DisplayMetrics dm = new DisplayMetrics();

	public DanApplication() {
		// Set in the constructor, so the static reference already exists before onCreate starts
		// the initialisers.
		sInstance = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		init();
	}

	private void init() {
		DanRequestManager.init(getApplicationContext());
		MyToast.initSingleTone(getApplicationContext());
		DanNetUtil.init(this);
		DanUilManager.init(getApplicationContext());
	}

	public static DisplayMetrics getDisplayMetrics() {
		return dm;
	}
}

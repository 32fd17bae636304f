/*
 * Reads the platform API level by parsing the SDK string from Build.VERSION.
 */
package com.miriria.bean;

import android.os.Build;

public class Version {

	public static int getSDKVersion() {

	    return Integer.valueOf(Build.VERSION.SDK);
	}

	public static String appVersion() {
	        return null;
	  }
}

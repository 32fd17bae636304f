/*
 * Writes strings or integers to the error log under one shared, changeable tag.
 */
package com.jalmebex.utils;

import android.util.Log;

public  class MyLog {
	
	public  static  String  tag = "Mylog" ;
	
	public static void show(String str){
		Log.e(""+tag, str);
	}
	
	
	public static void show(int num){
		Log.e(""+tag, ""+num);
	}
}

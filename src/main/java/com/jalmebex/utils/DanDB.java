/*
 * Singleton that stores values in SharedPreferences, using each key both as the preference file
 * name and as the entry key, so every key lives in its own private file. Objects are kept as Gson
 * JSON, and every write uses commit, which writes synchronously.
 */
package com.jalmebex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jalmebex.manager.DanApplication;

public class DanDB {
	private static final DanDB sInstance = new DanDB();
	
	public static DanDB getInstance(){
		return sInstance;
	}
	
	private DanDB(){
		
	}
	private Gson mGson = new Gson();
	private SharedPreferences getPre(String dbname){
		return DanApplication.sInstance.getSharedPreferences(dbname, Context.MODE_PRIVATE);
	}
	
	public void put(String object_db_name,
			Object entity){
		String json = mGson.toJson(entity);
		SharedPreferences pre = getPre(object_db_name);
		pre.edit().putString(object_db_name, json).commit();
	}
	
	/**
	 * Returns null when nothing or an empty string is stored; otherwise it returns a Gson-built
	 * instance of clazz, which the caller must cast.
	 */
	public Object get(String object_db_name,Class<? extends Object> clazz){
		SharedPreferences pre = getPre(object_db_name);
		String object_json = pre.getString(object_db_name, "");
		if (TextUtils.isEmpty(object_json)){
			return null;
		}
		return mGson.fromJson(object_json, clazz);
	}
	public void putString(String key, String value){
		SharedPreferences pre = getPre(key);
		pre.edit().putString(key,value).commit();
	}
	public String getString(String key){
		SharedPreferences pre = getPre(key);
		return pre.getString(key,"");
	}
	public void putInt(String key, int value){
		SharedPreferences pre = getPre(key);
		pre.edit().putInt(key,value).commit();
	}
	/**
	 * Gives 0 when the key was never written, so a stored 0 and a missing value look the same.
	 */
	public int getInt(String key){
		SharedPreferences pre = getPre(key);
		return pre.getInt(key,0);
	}
}

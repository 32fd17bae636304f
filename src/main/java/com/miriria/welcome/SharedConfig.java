/*
 * Wraps the private "config" preferences file that AppStartActivity and MyApplication get through
 * GetConfig. Typed accessors cover the "gtid" string and the "Alert" int. Each setter commits
 * synchronously.
 */
package com.miriria.welcome;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 配置文件
 */
public class SharedConfig {
	SharedPreferences shared;
	Context context;
    private final String GTID="gtid";
	public SharedConfig(Context context) {
		this.context = context;
		this.shared = context.getSharedPreferences("config",
				Context.MODE_PRIVATE);
	}

	public SharedPreferences GetConfig() {
		return shared;
	}

	public void ClearConfig() {
		SharedPreferences.Editor et = shared.edit();
		// Removes every key in the file, including First1, so the next splash goes to
		// WelcomeActivity again.
		et.clear().commit();
	}
    public String getGTID() {
        return shared.getString(GTID, "");
    }
    public void setGTID(String value) {
        SharedPreferences.Editor editor = shared.edit();
        editor.putString(GTID, value);
        editor.commit();
    }
    public int getAlert() {
        return shared.getInt("Alert",0);
    }
    public void setAlert(int values) {
        SharedPreferences.Editor et = shared.edit();
        et.putInt("Alert",values);
        et.commit();
    }
}

/*
 * Shows messages through one shared Toast with a custom layout. initSingleTone builds it once, and
 * each show call replaces the text in its single TextView and shows the same toast again.
 */
package com.jalmebex.custom;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmebex.R;

/**
 * 吐司类
 */
public class MyToast {

	private static Context sContext;
	private static Toast sToast;
	private static TextView sTvTitle;

	/**
	 * @Description: 防止被外部调用
	 **/
	private MyToast(Context context) {
	}

	/**
	 * @Description: 初始化对象 第一次进入程序的时候调用（主界面调用）
	 **/
	public static void initSingleTone(Context context) {
		// Only the first call takes effect; contexts passed in later calls are ignored.
		if (sToast == null) {
			sContext = context;
			sToast = new Toast(context);
			LayoutInflater inflate = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflate.inflate(R.layout.custom_toast, null);
			sTvTitle = (TextView) v.findViewById(R.id.textView1);
			sToast.setView(v);
			sToast.setDuration(Toast.LENGTH_SHORT);
			// Shown near the bottom, raised 200 pixels, for a short duration.
			sToast.setGravity(Gravity.BOTTOM, 0, 200);
		}
	}

	/**
	 * 显示Toast
	 * 
	 * @param message
	 * @return void
	 */
	public static void show(CharSequence message) {
		showMyCustomToast(message);
	}

	/**
	 * @see #show(CharSequence)
	 */
	public static void show(int text) {
		// Shows the number itself as text, not a string resource with that id.
		String message = String.valueOf(text);
		showMyCustomToast(message);
	}

	/**
	 * initSingleTone must have run first; otherwise the static toast and text view are still null.
	 */
	private static void showMyCustomToast(CharSequence msg) {
		sTvTitle.setText(msg);
		sToast.show();
	}
}

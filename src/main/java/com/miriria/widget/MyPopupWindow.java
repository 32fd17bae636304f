/*
 * Full-width popup that wraps its content's height, takes touches but not focus, keeps the soft
 * keyboard hidden and draws a transparent background.
 */
package com.miriria.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class MyPopupWindow extends PopupWindow {

	public MyPopupWindow(View contentView) {
		super(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		setTouchable(true);
		// Without focus, key events such as back stay with the window underneath rather than going
		// to this popup.
		setFocusable(false);
		setClippingEnabled(true);
		setOutsideTouchable(true);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); 
		// 实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		// 设置弹出窗体的背景
		setBackgroundDrawable(dw);
		update();
	}

}

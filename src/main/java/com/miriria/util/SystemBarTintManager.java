/*
 * The constructor decides once whether this window has a translucent status bar, from the theme
 * attribute or the window flag, and excludes child activities. When the bar is translucent, it
 * adds a hidden full-width tint view at the top of the decor view and pads the content down by the
 * same height. setStatusBarTintEnabled and setStatusBarTintResource then act only on that view and
 * do nothing otherwise. Window flags set after construction are not seen.
 */
package com.miriria.util;

import android.app.Activity;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 透明状态栏着色：窗口是透明状态栏（FLAG_TRANSLUCENT_STATUS或主题的windowTranslucentStatus）时，
 * 在DecorView顶部加一个和状态栏一样高的View，给它设置颜色。
 * 窗口内容（android.R.id.content）顶部留出同样的高度，标题栏不被遮住。
 * 不是透明状态栏，或是TabActivity里的子Activity（在父窗口里）时什么也不做。
 */
public class SystemBarTintManager {

	private final boolean mStatusBarAvailable;
	private View mStatusBarTintView;

	public SystemBarTintManager(Activity activity) {
		Window win = activity.getWindow();
		ViewGroup decorViewGroup = (ViewGroup) win.getDecorView();

		// 主题里是否设置了透明状态栏
		TypedArray a = activity.obtainStyledAttributes(
				new int[] { android.R.attr.windowTranslucentStatus });
		// Either source is enough: the theme value is read first, and the window flag can only
		// switch it on.
		boolean available;
		try {
			available = a.getBoolean(0, false);
		} finally {
			// Recycling in finally returns the TypedArray even if reading it throws.
			a.recycle();
		}
		// 代码里是否设置了透明状态栏
		WindowManager.LayoutParams winParams = win.getAttributes();
		if ((winParams.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) {
			available = true;
		}
		// This stays fixed for the object's lifetime and guards every later use of
		// mStatusBarTintView, which is null whenever it is false.
		mStatusBarAvailable = available && !activity.isChild();

		if (mStatusBarAvailable) {
			mStatusBarTintView = new View(activity);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					getStatusBarHeight(activity.getResources()));
			params.gravity = Gravity.TOP;
			mStatusBarTintView.setLayoutParams(params);
			// The view starts GONE, so no colour shows until setStatusBarTintEnabled(true) is
			// called.
			mStatusBarTintView.setVisibility(View.GONE);
			decorViewGroup.addView(mStatusBarTintView);
			View content = decorViewGroup.findViewById(android.R.id.content);
			// The top padding is replaced rather than added to, and it applies even while the tint
			// view is hidden. Left, right and bottom padding are kept.
			content.setPadding(content.getPaddingLeft(), params.height,
					content.getPaddingRight(), content.getPaddingBottom());
		}
	}

	/**
	 * 是否显示状态栏着色
	 */
	public void setStatusBarTintEnabled(boolean enabled) {
		if (mStatusBarAvailable) {
			mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 状态栏着色用的颜色或drawable资源
	 */
	public void setStatusBarTintResource(int res) {
		if (mStatusBarAvailable) {
			mStatusBarTintView.setBackgroundResource(res);
		}
	}

	// 系统状态栏的高度，取不到时用24dp
	private static int getStatusBarHeight(Resources res) {
		// getIdentifier returns 0 when the framework has no such dimension, which leads to the
		// fallback.
		int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			int height = res.getDimensionPixelSize(resourceId);
			if (height > 0) {
				return height;
			}
		}
		// The fallback of 24 dp becomes 72 px at a density of 3.0.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
				res.getDisplayMetrics());
	}
}

/*
 * Builds an untitled dialog entirely in code: a transparent, centred window holding a rounded dark
 * panel with an indeterminate spinner above a fixed loading message. createDialog first swaps an
 * embedded activity for its parent, then creates the dialog and fills it from buildContentView.
 * Every padding, margin, width and radius passes through dp, so the panel scales with screen
 * density.
 */
package com.miriria.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中的进度对话框：半透明圆角底板上一个转圈的进度条和“加载中...”文字。
 * createDialog只创建，不显示；由调用者show()/dismiss()。
 */
public class ProgressDialogBar extends Dialog {

	private static final String DEFAULT_MESSAGE = "加载中...";

	private ProgressDialogBar(Context context) {
		super(context);
	}

	/**
	 * 创建加载对话框（不显示）
	 * @param context 所在的Activity；TabHost里的子Activity用它的父Activity，否则窗口没有有效的token
	 */
	public static ProgressDialogBar createDialog(Context context) {
		// Only an Activity can have a parent, so any other context is used unchanged; an activity
		// that is not embedded has a null parent and stays the target too.
		if (context instanceof Activity) {
			Activity parent = ((Activity) context).getParent();
			if (parent != null) {
				context = parent;
			}
		}
		ProgressDialogBar dialog = new ProgressDialogBar(context);
		// The no-title feature has to be requested before setContentView; the framework rejects
		// feature requests once content has been added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(buildContentView(context));
		Window window = dialog.getWindow();
		if (window != null) {
			// With a transparent window background, only the rounded panel shows, and no default
			// dialog frame appears around its corners.
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			window.getAttributes().gravity = Gravity.CENTER;
		}
		return dialog;
	}

	// 在代码里构建对话框内容，不依赖布局资源
	private static LinearLayout buildContentView(Context context) {
		int padding = dp(context, 20);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(padding, padding, padding, padding);
		layout.setMinimumWidth(dp(context, 120));
		GradientDrawable background = new GradientDrawable();
		// ARGB with alpha 0xCC (204 of 255, about 80% opaque) over black.
		background.setColor(0xCC000000);
		background.setCornerRadius(dp(context, 8));
		layout.setBackground(background);

		ProgressBar progress = new ProgressBar(context);
		progress.setIndeterminate(true);
		layout.addView(progress, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		TextView message = new TextView(context);
		message.setText(DEFAULT_MESSAGE);
		message.setTextColor(Color.WHITE);
		message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		messageParams.topMargin = dp(context, 10);
		layout.addView(message, messageParams);
		return layout;
	}

	/**
	 * applyDimension multiplies by the display density and the cast truncates the result. For
	 * example, 20 dp at density 1.5 gives 30 px, and 10 dp at density 1.33 gives 13.3, stored as
	 * 13.
	 */
	private static int dp(Context context, int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				context.getResources().getDisplayMetrics());
	}
}

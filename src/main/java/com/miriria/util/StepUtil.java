/*
 * Static helpers for the step screen. They read the current step count from
 * GWStepDetector.CURRENT_STEP, format decimals and elapsed times with US symbols, and start or
 * stop a blinking alpha animation on a view. None of them keeps state.
 */
package com.miriria.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

import com.miriria.service.GWStepDetector;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 计步和运动数据显示的工具
 */
public class StepUtil {

	/**
	 * 本次运动的步数
	 */
	public static int countStep() {
		return GWStepDetector.CURRENT_STEP;
	}

	/**
	 * 保留两位小数，小数点固定为“.”（结果会被Double.parseDouble再次解析）
	 */
	public static String formatDouble(double num) {
		DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
		// DecimalFormat rounds half-even by default, so 0.125 gives "0.12" and 0.135 may differ
		// because of binary representation.
		return df.format(num);
	}

	/**
	 * 毫秒转为“时:分:秒”，如 3723000 → "01:02:03"
	 */
	public static String getFormatTime(long time) {
		long seconds = time / 1000;
		// Hours are not wrapped at 24: 90000000 ms gives "25:00:00".
		long hour = seconds / 3600;
		long minute = seconds % 3600 / 60;
		long second = seconds % 60;
		return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
	}

	/**
	 * 控件开始闪烁
	 */
	public static void startFlick(View view) {
		if (view == null) {
			return;
		}
		// Opacity goes from 1 to 0.2 over 500 ms and, with REVERSE, back again, so one blink takes
		// 1 s. INFINITE keeps it running until stopFlick clears it.
		Animation alphaAnimation = new AlphaAnimation(1f, 0.2f);
		alphaAnimation.setDuration(500);
		alphaAnimation.setInterpolator(new LinearInterpolator());
		alphaAnimation.setRepeatCount(Animation.INFINITE);
		alphaAnimation.setRepeatMode(Animation.REVERSE);
		view.startAnimation(alphaAnimation);
	}

	/**
	 * 控件停止闪烁
	 */
	public static void stopFlick(View view) {
		if (view == null) {
			return;
		}
		view.clearAnimation();
	}
}

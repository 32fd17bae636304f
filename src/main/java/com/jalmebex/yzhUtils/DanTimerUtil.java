/*
 * Runs named one-second countdowns whose start time survives restarts. getTimer keeps one instance
 * per name in a static map. startTimer reads the start second saved under that name in the
 * LOAD_TIMER preferences, then either resumes the remaining seconds or saves a new start. It posts
 * ticks on the Handler made by setCallBackInterface, so that call must come first.
 */
package com.jalmebex.yzhUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 存储计时时间的工具类使用说明：
 * 使用getTimer(String which)方法创建或得到一个计时工具实例，which用于匹配每个计时器，如countdown。
 * 开始时间以which为key存入SharedPreferences，退出后重新进入可继续计时。
 * 设置计时时间调用setAllTime()方法。
 * 调用setCallBackInterface()设置回调接口TimerListener，之后调用startTimer(Context context)开始计时。
 * TimerListener中onTiming在每次计时减1时执行，onTimeOut在计时完成时执行。
 * checkCountDown()返回-1或计时剩余时间，-1意味着计时完成或没有计时。
 */
public class DanTimerUtil {
	private static Map<String, DanTimerUtil> timers = new HashMap<>();
	private String which;
	private static final String LOAD_TIMER = "LOAD_TIMER";
	private int allTime = 59;// 允许计时总时间
	private int countDown = -1;// 倒计时时间
	private Handler handler;//计时时间器使用
	private TimerListener tl;//计时回调接口

	private DanTimerUtil(String which) {
		this.which = which;
	}

	private static DanTimerUtil createTimer( String which) {
		DanTimerUtil timer = new DanTimerUtil(which);
		timers.put(which, timer);
		return timer;
	}

	public static DanTimerUtil getTimer(String which) {
		DanTimerUtil timer = timers.get(which);
		if (timer == null) {
			timer = createTimer(which);
		}
		return timer;
	}

	public void setAllTime(int allTime) {
		this.allTime = allTime;
	}

	public int getAllTime() {
		return allTime;
	}

	public void setCallBackInterface(TimerListener tl) {
		this.tl = tl;
		// The Handler binds to the calling thread's Looper. Call this before startTimer(), on a
		// thread that has a Looper. A cached timer keeps its Handler, so startTimer can stop the
		// countdown it already runs.
		if (handler == null) {
			handler = new Handler();
		}
	}

	private long getTime() {
		Date date = new Date();
		// Whole seconds since the epoch; the saved start times and the elapsed difference use this
		// unit.
		return date.getTime() / 1000;
	}

	private long getStartTime(Context context) {
		SharedPreferences sp = context.getSharedPreferences(LOAD_TIMER, Context.MODE_PRIVATE);
		return sp.getLong(which, -1);
	}

	// 若上次计时未结束则继续剩余时间，否则重新记录开始时间
	private void setCountDown(Context context) {
		long startTime = getStartTime(context);
		long time = getTime();
		// Example with allTime 59: a saved start of 100 and now 130 give 30 elapsed and 29 left.
		// Now 170 gives 70, so a fresh start is saved and the full 59 is used, as happens when
		// nothing was saved (-1).
		int shicha = (int) (time - startTime);
		if (shicha <= allTime && startTime != -1) {
			this.countDown = allTime - shicha;
		} else {
			saveStartTime(context);
			this.countDown = allTime;
		}
	}

	public int checkCountDown() {
		return countDown;
	}

	private void saveStartTime(Context context) {
		SharedPreferences sp = context.getSharedPreferences(LOAD_TIMER, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putLong(which, getTime());
		edit.commit();
	}

	public void startTimer(Context context) {
		// 再次开始时先停掉还在走的计时，剩余时间按保存的开始时间接着算
		handler.removeCallbacksAndMessages(null);
		setCountDown(context);
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// With 59 left, onTiming reports 58 down to 0 over 59 ticks and onTimeOut fires on
				// the next tick, about 60 seconds after start.
				if (countDown > 0) {
					countDown--;
					tl.onTiming(countDown);
					handler.postDelayed(this, 1000);
				} else {
					countDown = -1;
					tl.onTimeOut();
					// The next getTimer then returns a new instance with allTime 59 and no
					// Handler, so the settings and callback must be set again; the saved start
					// time stays in preferences.
					timers.remove(which);
					handler.removeCallbacks(this);
				}
			}
		}, 1000);
	}

	// 接口回调
	public interface TimerListener {
		// 每次计时减1所需执行的方法
		void onTiming(int time);

		// 计时结束时执行的方法
		void onTimeOut();
	}
}

/*
 * Counts steps from accelerometer readings. onSensorChanged reduces each reading to its magnitude
 * and a millisecond time, and onAcceleration tracks gravity with a low-pass filter and looks for
 * peaks in what remains. CURRENT_STEP is static, so every detector instance adds to one shared
 * count.
 */
package com.miriria.service;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * 计步器：从加速度传感器的读数中找出每一步。
 * 合加速度经过平滑后，每出现一个高于阈值的波峰、且随后回落到阈值以下，记为一步；
 * 两步之间至少间隔MIN_STEP_INTERVAL毫秒，以滤掉抖动。步数累加在CURRENT_STEP中，由调用方清零。
 */
public class GWStepDetector implements SensorEventListener {

	/** 本次运动的步数 */
	public static int CURRENT_STEP = 0;

	/** 波峰需超出静止时重力加速度的量（m/s²） */
	private static final float PEAK_THRESHOLD = 1.8f;
	/** 回落到此量以下才可计下一步（m/s²） */
	private static final float VALLEY_THRESHOLD = 0.6f;
	/** 两步之间的最短间隔（毫秒） */
	private static final long MIN_STEP_INTERVAL = 250;
	/** 低通滤波系数 */
	private static final float ALPHA = 0.8f;

	/** 重力（缓慢变化部分）的估计 */
	private float gravity = 0f;
	private boolean initialized = false;
	/** 已越过波峰阈值，等待回落 */
	private boolean aboveThreshold = false;
	private long lastStepTime = 0;

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor == null || event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
			return;
		}
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		float magnitude = (float) Math.sqrt(x * x + y * y + z * z);
		// Sensor timestamps are in nanoseconds, so dividing by one million gives milliseconds;
		// wall-clock time is only a fallback.
		long now = event.timestamp > 0 ? event.timestamp / 1000000L : System.currentTimeMillis();
		onAcceleration(magnitude, now);
	}

	/**
	 * 处理一个合加速度读数（m/s²），time为毫秒
	 */
	void onAcceleration(float magnitude, long time) {
		if (!initialized) {
			gravity = magnitude;
			initialized = true;
			return;
		}
		// Example: gravity 9.8 and magnitude 12.5 give 0.8*9.8+0.2*12.5 = 10.34, so linear is
		// 2.16. That is above 1.8, and a step counts if 250 ms have passed since the last one.
		gravity = ALPHA * gravity + (1 - ALPHA) * magnitude;
		float linear = magnitude - gravity;
		if (!aboveThreshold) {
			if (linear > PEAK_THRESHOLD) {
				// Set even when the interval is too short, so a rejected peak must still fall
				// below 0.6 before another peak can count.
				aboveThreshold = true;
				long interval = time - lastStepTime;
				if (interval >= MIN_STEP_INTERVAL) {
					CURRENT_STEP++;
					lastStepTime = time;
				}
			}
		} else if (linear < VALLEY_THRESHOLD) {
			aboveThreshold = false;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}

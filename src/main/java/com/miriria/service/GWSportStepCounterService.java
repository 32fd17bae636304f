/*
 * Runs the step detector for as long as the service lives: onCreate attaches it to the
 * accelerometer at game rate, onDestroy detaches it, and FLAG mirrors whether the service is
 * alive. A device without an accelerometer still starts the service but counts no steps.
 */
package com.miriria.service;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.IBinder;

/**
 * 绿道运动的计步服务：运行期间把GWStepDetector挂在加速度传感器上，FLAG为true。
 * 步数在GWStepDetector.CURRENT_STEP中，清零由界面在开始运动时做。
 */
public class GWSportStepCounterService extends Service {

	/** 计步服务是否在运行 */
	public static boolean FLAG = false;

	private SensorManager mSensorManager;
	private GWStepDetector mStepDetector;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		FLAG = true;
		mStepDetector = new GWStepDetector();
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		if (mSensorManager != null) {
			Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (sensor != null) {
				mSensorManager.registerListener(mStepDetector, sensor, SensorManager.SENSOR_DELAY_GAME);
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 再次启动时不重复注册传感器
		FLAG = true;
		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onCreate again and registers the sensor anew.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		FLAG = false;
		if (mSensorManager != null && mStepDetector != null) {
			mSensorManager.unregisterListener(mStepDetector);
		}
	}
}

/*
 * Holds TrackUploadFragment's shared wake lock while the screen is off and releases it when the
 * screen comes back on; it does nothing until that lock exists.
 */
package com.miriria.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 运动记录期间的屏幕开关监听：灭屏时持有TrackUploadFragment的唤醒锁，让计步和定位继续；亮屏时释放。
 */
public class PowerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (TrackUploadFragment.wakeLock == null || action == null) {
			return;
		}
		if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			// The isHeld checks keep acquire and release paired, so repeated screen broadcasts
			// never acquire the lock twice.
			if (!TrackUploadFragment.wakeLock.isHeld()) {
				TrackUploadFragment.wakeLock.acquire();
			}
		} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
			if (TrackUploadFragment.wakeLock.isHeld()) {
				TrackUploadFragment.wakeLock.release();
			}
		}
	}
}

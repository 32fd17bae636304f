package com.miriria.image.gestures;

import android.view.MotionEvent;

/****************************************************************************
 * 手势事件监听接口
 ****************************************************************************/
public interface GestureDetector {
	/**
	 * 手势事件监听
	 * @param listener
	 */
	public void setOnGestureListener(OnGestureListener listener);

	/**
	 * 是否正在进行缩放操作
	 * @return
	 */
	public boolean isScaling();
	
	/**
	 * 触摸事件处理
	 * @param event
	 * @return
	 */
	public boolean onTouchEvent(MotionEvent event);
}

package com.miriria.image.gestures;

/*******************************************************************
 * android图片缩放处理接口
 * 
 ***************************************/

public interface OnGestureListener {
    /**
     * 图片缩放操作时回调接口
     * @param scaleFactor 缩放因子
     * @param focusX 缩放时手指的落点X
     * @param focusY 缩放时手指的落点Y
     */
    public void onScale(float scaleFactor, float focusX, float focusY);

    /**
     * 图片拖动回调接口
     * 
     * @param dx
     * @param dy
     */
    public void onDrag(float dx, float dy);

    /**
     * 图片自由移动时回调接口
     * 
     * @param startX
     * @param startY
     * @param velocityX
     * @param velocityY
     */
    public void onFling(float startX, float startY, float velocityX,
                        float velocityY);
}

/*
 * Draws the image clipped to a circle, reusing RoundRectImageView for loading and cropping. Only
 * drawShape is overridden.
 */
package com.miriria.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.miriria.widget.RoundRectImageView;

/**
 * 圆形图片（头像）：把图片按居中裁剪填进控件内最大的圆里；背景照常绘制。
 * 裁剪与取图沿用 {@link RoundRectImageView}，只把形状换成圆
 */
public class CircleImageView extends RoundRectImageView {

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void drawShape(Canvas canvas, Paint paint, int w, int h) {
		// The centre is the left and top padding plus half of w and h, and the radius is half the
		// shorter side: w = 200 and h = 100 give a radius of 50.
		canvas.drawCircle(getPaddingLeft() + w / 2f, getPaddingTop() + h / 2f, Math.min(w, h) / 2f, paint);
	}
}

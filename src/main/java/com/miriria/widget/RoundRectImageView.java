/*
 * Paints the view's drawable so it fills the padded content area, centre-cropped and clipped to a
 * rounded rectangle, by drawing with a bitmap shader instead of drawing the drawable itself.
 * onDraw gets a bitmap from getBitmap, builds a matrix that scales and centres it, and passes the
 * paint to drawShape, which a subclass can override to paint another shape. A drawable that is not
 * already a bitmap is rendered once into a cached bitmap.
 */
package com.miriria.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片：把图片按居中裁剪画进带圆角的矩形里；{@link com.miriria.view.CircleImageView} 沿用它，只换画出的形状
 */
public class RoundRectImageView extends ImageView {

	/** 圆角半径（dp） */
	private static final float RADIUS_DP = 8f;

	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mShaderMatrix = new Matrix();
	private final RectF mRect = new RectF();
	private float mRadius;
	private Drawable mCachedDrawable;
	private Bitmap mCachedBitmap;

	public RoundRectImageView(Context context) {
		super(context);
		init();
	}

	public RoundRectImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RoundRectImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// The radius is converted to pixels once at construction; for example, 8 dp at density 2
		// gives a 16 px radius.
		mRadius = RADIUS_DP * getResources().getDisplayMetrics().density;
		// Forcing CENTER_CROP means that the plain super.onDraw fallback also centre-crops.
		super.setScaleType(ScaleType.CENTER_CROP);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (w <= 0 || h <= 0) {
			return;
		}
		Bitmap bitmap = getBitmap(drawable, w, h);
		if (bitmap == null) {
			super.onDraw(canvas);
			return;
		}
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// Taking the larger ratio makes the bitmap cover the whole area, and the excess is
		// cropped. For example, with 200×100 content and a 400×400 bitmap, scale = max(0.5, 0.25)
		// = 0.5, giving 200×200. Then dy = top + (100 − 200)/2 = top − 50, so 50 px is cut from
		// both the top and the bottom.
		float scale = Math.max((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
		float dx = getPaddingLeft() + (w - bitmap.getWidth() * scale) / 2f;
		float dy = getPaddingTop() + (h - bitmap.getHeight() * scale) / 2f;
		mShaderMatrix.setScale(scale, scale);
		mShaderMatrix.postTranslate(dx, dy);
		shader.setLocalMatrix(mShaderMatrix);
		mBitmapPaint.setShader(shader);
		drawShape(canvas, mBitmapPaint, w, h);
	}

	/** 用带图片的 paint 画出形状：内容区（去掉内边距后 w×h）的圆角矩形 */
	protected void drawShape(Canvas canvas, Paint paint, int w, int h) {
		mRect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + w, getPaddingTop() + h);
		canvas.drawRoundRect(mRect, mRadius, mRadius, paint);
	}

	private Bitmap getBitmap(Drawable drawable, int w, int h) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// The cache is reused only for the same drawable instance, and a new drawable is rendered
		// again. Bitmap drawables never reach this point, because their own bitmap is used
		// directly.
		if (drawable == mCachedDrawable && mCachedBitmap != null) {
			return mCachedBitmap;
		}
		int bw = drawable.getIntrinsicWidth();
		int bh = drawable.getIntrinsicHeight();
		// Drawables without an intrinsic size, which report −1 (colour drawables, for example),
		// are rendered at the content size instead.
		if (bw <= 0 || bh <= 0) {
			bw = w;
			bh = h;
		}
		try {
			Bitmap bitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, bw, bh);
			drawable.draw(canvas);
			mCachedDrawable = drawable;
			mCachedBitmap = bitmap;
			return bitmap;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}
}

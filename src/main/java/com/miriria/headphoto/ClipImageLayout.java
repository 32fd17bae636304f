/*
 * Stacks two full-size children: a zoomable image below and a border view on top. Both get the
 * same horizontal padding, so the shared frameRect gives them the same square frame. The image
 * view's matrix starts with the picture just covering the frame and centred. Pinch zoom (from that
 * starting scale up to four times it) and dragging then change the matrix, and after each change
 * the picture is pulled back so no gap shows inside the frame. clip() draws the image view into a
 * bitmap and cuts out the frame square.
 */
package com.miriria.headphoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 头像裁剪控件：图片可以双指缩放、单指拖动，上面盖一个正方形的裁剪框（框外变暗）。
 * 图片始终铺满裁剪框；clip() 返回框内的图像。
 */
public class ClipImageLayout extends RelativeLayout {

	/** 裁剪框左右离控件边缘的距离（dp） */
	private static final int HORIZONTAL_PADDING_DP = 20;

	private final ClipZoomImageView mZoomImageView;
	private final ClipImageBorderView mClipImageView;
	private int mHorizontalPadding;

	public ClipImageLayout(Context context) {
		this(context, null);
	}

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Converts 20dp to pixels, for example 60px at a density of 3.
		mHorizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				HORIZONTAL_PADDING_DP, getResources().getDisplayMetrics());
		mZoomImageView = new ClipZoomImageView(context);
		mClipImageView = new ClipImageBorderView(context);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Added first, so it is drawn below the border view that must cover it.
		addView(mZoomImageView, lp);
		addView(mClipImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Both children need the same padding, or the darkened frame and the region clip() cuts
		// would differ.
		mZoomImageView.setHorizontalPadding(mHorizontalPadding);
		mClipImageView.setHorizontalPadding(mHorizontalPadding);
	}

	/**
	 * 要裁剪的图片
	 */
	public void setBitmap(Bitmap bitmap) {
		mZoomImageView.setImageBitmap(bitmap);
	}

	/**
	 * 设置裁剪框左右的边距（像素）
	 */
	public void setHorizontalPadding(int horizontalPadding) {
		mHorizontalPadding = horizontalPadding;
		mZoomImageView.setHorizontalPadding(horizontalPadding);
		mClipImageView.setHorizontalPadding(horizontalPadding);
	}

	/**
	 * 返回裁剪框内的图像
	 */
	public Bitmap clip() {
		return mZoomImageView.clip();
	}

	/**
	 * 计算控件里正方形裁剪框的位置
	 */
	static RectF frameRect(View view, int horizontalPadding) {
		int width = view.getWidth();
		int height = view.getHeight();
		// The side is the width minus both paddings, capped at the height and never below 1, and
		// the square is centred. Example: a 1080x1500 view with padding 60 gives side min(960,
		// 1500) = 960, left 60 and top 270.
		float size = Math.max(1, Math.min(width - 2 * horizontalPadding, height));
		float left = (width - size) / 2f;
		float top = (height - size) / 2f;
		return new RectF(left, top, left + size, top + size);
	}

	/**
	 * 可缩放、拖动的图片；缩放和位置被限制为图片总是盖满裁剪框
	 */
	static class ClipZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener,
			View.OnTouchListener {

		private static final float MAX_SCALE_TIMES = 4.0f;

		/**
		 * Maps the drawable's intrinsic pixels to view coordinates. It only ever receives
		 * translations and uniform scales, so MSCALE_X is the current zoom.
		 */
		private final Matrix mScaleMatrix = new Matrix();
		private final float[] mMatrixValues = new float[9];
		private final ScaleGestureDetector mScaleGestureDetector;
		/**
		 * The scale at which the picture just covers the frame; it is the lower zoom limit, and
		 * the upper limit is four times it.
		 */
		private float mInitScale = 1.0f;
		/**
		 * Set whenever the image, the padding or the layout changes. initMatrix then rebuilds the
		 * matrix, which discards any zoom and pan.
		 */
		private boolean mNeedInit = true;
		private int mHorizontalPadding;
		private float mLastX, mLastY;
		private int mLastPointerCount;
		private boolean mIsCanDrag;
		/**
		 * The distance the averaged touch point must move before a drag starts, so a tap or the
		 * start of a pinch does not shift the picture.
		 */
		private final int mTouchSlop;

		ClipZoomImageView(Context context) {
			super(context);
			setScaleType(ScaleType.MATRIX);
			mScaleGestureDetector = new ScaleGestureDetector(context, this);
			mTouchSlop = android.view.ViewConfiguration.get(context).getScaledTouchSlop();
			setOnTouchListener(this);
		}

		void setHorizontalPadding(int horizontalPadding) {
			mHorizontalPadding = horizontalPadding;
			mNeedInit = true;
			// requestLayout leads to onLayout, which calls initMatrix with the new frame.
			requestLayout();
		}

		@Override
		public void setImageBitmap(Bitmap bm) {
			super.setImageBitmap(bm);
			mNeedInit = true;
			// If the view has no size yet, initMatrix returns at once and the work waits for
			// onLayout.
			initMatrix();
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			super.onLayout(changed, left, top, right, bottom);
			if (changed) {
				mNeedInit = true;
			}
			// Called on every layout, but initMatrix changes nothing unless mNeedInit is set.
			initMatrix();
		}

		/**
		 * 第一次有了图片和尺寸时：让图片刚好盖满裁剪框并居中
		 */
		private void initMatrix() {
			if (!mNeedInit || getDrawable() == null || getWidth() == 0 || getHeight() == 0) {
				return;
			}
			int dw = getDrawable().getIntrinsicWidth();
			int dh = getDrawable().getIntrinsicHeight();
			if (dw <= 0 || dh <= 0) {
				return;
			}
			RectF frame = frameRect(this, mHorizontalPadding);
			// The larger ratio makes the image's shorter side equal to the frame side. Example: a
			// 2000x1000 image and a 960 frame give max(0.48, 0.96) = 0.96, so the picture becomes
			// 1920x960, exactly filling the frame's height and overflowing its width.
			mInitScale = Math.max(frame.width() / dw, frame.height() / dh);
			mScaleMatrix.reset();
			// The image is centred at its own size first and then scaled about the view centre, so
			// it stays centred.
			mScaleMatrix.postTranslate((getWidth() - dw) / 2f, (getHeight() - dh) / 2f);
			mScaleMatrix.postScale(mInitScale, mInitScale, getWidth() / 2f, getHeight() / 2f);
			setImageMatrix(mScaleMatrix);
			mNeedInit = false;
		}

		private float getScale() {
			mScaleMatrix.getValues(mMatrixValues);
			return mMatrixValues[Matrix.MSCALE_X];
		}

		private RectF getMatrixRectF() {
			RectF rect = new RectF();
			if (getDrawable() != null) {
				rect.set(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
				mScaleMatrix.mapRect(rect);
			}
			return rect;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			if (getDrawable() == null) {
				return true;
			}
			float scale = getScale();
			float scaleFactor = detector.getScaleFactor();
			float maxScale = mInitScale * MAX_SCALE_TIMES;
			// Scaling happens only when it moves towards the allowed range: zooming in while below
			// the maximum, or zooming out while above the minimum.
			if ((scale < maxScale && scaleFactor > 1.0f) || (scale > mInitScale && scaleFactor < 1.0f)) {
				// The factor is trimmed so the result lands exactly on a limit. Example: scale
				// 1.0, minimum 0.96 and a pinch factor of 0.9 give factor 0.96, ending at 0.96
				// rather than 0.9.
				if (scaleFactor * scale < mInitScale) {
					scaleFactor = mInitScale / scale;
				}
				if (scaleFactor * scale > maxScale) {
					scaleFactor = maxScale / scale;
				}
				mScaleMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
				// Zooming about an off-centre focus can open a gap at an edge, so the border check
				// runs before the matrix is applied.
				checkBorder();
				setImageMatrix(mScaleMatrix);
			}
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The scale detector sees every event first, and the drag handling below uses the same
			// events.
			mScaleGestureDetector.onTouchEvent(event);
			float x = 0, y = 0;
			final int pointerCount = event.getPointerCount();
			// The drag point is the average of all pointers, so a two-finger pinch also moves the
			// picture by its midpoint.
			for (int i = 0; i < pointerCount; i++) {
				x += event.getX(i);
				y += event.getY(i);
			}
			x = x / pointerCount;
			y = y / pointerCount;
			// When a finger is added or lifted, the average jumps, so the reference point is reset
			// and the drag must pass the slop again; without this the picture would leap.
			if (pointerCount != mLastPointerCount) {
				mIsCanDrag = false;
				mLastX = x;
				mLastY = y;
			}
			mLastPointerCount = pointerCount;
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_MOVE:
				float dx = x - mLastX;
				float dy = y - mLastY;
				if (!mIsCanDrag) {
					// Once the slop is passed, mIsCanDrag stays true and each later move shifts
					// the picture by its own small delta.
					mIsCanDrag = Math.sqrt(dx * dx + dy * dy) >= mTouchSlop;
				}
				if (mIsCanDrag && getDrawable() != null) {
					mScaleMatrix.postTranslate(dx, dy);
					checkBorder();
					setImageMatrix(mScaleMatrix);
				}
				mLastX = x;
				mLastY = y;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Makes the next gesture's first event count as a pointer change, which resets the
				// reference point.
				mLastPointerCount = 0;
				break;
			default:
				break;
			}
			return true;
		}

		/**
		 * 把图片推回去，使它不在裁剪框里留下空白
		 */
		private void checkBorder() {
			RectF rect = getMatrixRectF();
			RectF frame = frameRect(this, mHorizontalPadding);
			float deltaX = 0, deltaY = 0;
			// Each axis is corrected only when the picture is at least as large as the frame along
			// it, and the scale limits keep that true, so the picture's edges are pulled onto the
			// frame's edges. Example: picture left at 80 and frame left at 60 give deltaX = -20.
			if (rect.width() >= frame.width()) {
				if (rect.left > frame.left) {
					deltaX = frame.left - rect.left;
				}
				if (rect.right < frame.right) {
					deltaX = frame.right - rect.right;
				}
			}
			if (rect.height() >= frame.height()) {
				if (rect.top > frame.top) {
					deltaY = frame.top - rect.top;
				}
				if (rect.bottom < frame.bottom) {
					deltaY = frame.bottom - rect.bottom;
				}
			}
			mScaleMatrix.postTranslate(deltaX, deltaY);
		}

		/**
		 * 把当前显示的图片画下来，取裁剪框内的部分
		 */
		Bitmap clip() {
			// Sets the matrix in case clip() runs before the first layout has done so.
			initMatrix();
			// Bitmap.createBitmap rejects a zero width or height, hence the minimum of 1 here and
			// in the crop below.
			int width = Math.max(1, getWidth());
			int height = Math.max(1, getHeight());
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			draw(canvas);
			RectF frame = frameRect(this, mHorizontalPadding);
			int left = Math.max(0, (int) frame.left);
			int top = Math.max(0, (int) frame.top);
			// The crop side is limited so the square stays inside the drawn bitmap.
			int size = (int) Math.min(frame.width(), Math.min(width - left, height - top));
			return Bitmap.createBitmap(bitmap, left, top, Math.max(1, size), Math.max(1, size));
		}
	}

	/**
	 * 裁剪框：框外半透明变暗，框画白线
	 */
	static class ClipImageBorderView extends View {
		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final int mBorderWidth;
		private int mHorizontalPadding;

		ClipImageBorderView(Context context) {
			super(context);
			mBorderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
					getResources().getDisplayMetrics());
		}

		void setHorizontalPadding(int horizontalPadding) {
			mHorizontalPadding = horizontalPadding;
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// Four non-overlapping rectangles darken the areas above, below, left and right of the
			// frame, and then a 1dp white outline is drawn along it.
			RectF frame = frameRect(this, mHorizontalPadding);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(Color.parseColor("#aa000000"));
			canvas.drawRect(0, 0, getWidth(), frame.top, mPaint);
			canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), mPaint);
			canvas.drawRect(0, frame.top, frame.left, frame.bottom, mPaint);
			canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, mPaint);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(mBorderWidth);
			mPaint.setColor(Color.WHITE);
			canvas.drawRect(frame, mPaint);
		}
	}
}

// Stand-in for TouchImageView (com.ortiz.touch), a view that no registry serves: an ImageView
// whose image fits the view and can be zoomed (pinch, double tap) and panned with a matrix.
package com.ortiz.touch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class TouchImageView extends ImageView {
	private static final float MAX_ZOOM = 4f;
	private static final float DOUBLE_TAP_ZOOM = 2f;

	private Matrix mMatrix = new Matrix();
	private float mZoom = 1f;
	private float mLastX, mLastY;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
						return true;
					}
				});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Here a double tap doubles the zoom from the fitted size. The library's view
				// zooms straight to its maximum zoom instead.
				if (mZoom > 1f) {
					fitImage();
				} else {
					zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
				}
				return true;
			}
		});
	}

	/**
	 * Shows the bitmap fitted to the view; null clears the view.
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mScaleDetector.isInProgress() && mZoom > 1f) {
				mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
				keepInView();
			}
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * True while the zoomed image has more to show in that direction (negative: to the left), so
	 * a pager lets this view pan first.
	 */
	@Override
	public boolean canScrollHorizontally(int direction) {
		RectF rect = getImageRect();
		if (rect == null || mZoom <= 1f) {
			return false;
		}
		return direction < 0 ? rect.left < -1f : rect.right > getWidth() + 1f;
	}

	private RectF getImageRect() {
		Drawable d = getDrawable();
		if (d == null) {
			return null;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(rect);
		return rect;
	}

	private void fitImage() {
		Drawable d = getDrawable();
		if (d == null || getWidth() == 0 || getHeight() == 0
				|| d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		float scale = Math.min((float) getWidth() / d.getIntrinsicWidth(),
				(float) getHeight() / d.getIntrinsicHeight());
		mMatrix.setScale(scale, scale);
		mMatrix.postTranslate((getWidth() - d.getIntrinsicWidth() * scale) / 2f,
				(getHeight() - d.getIntrinsicHeight() * scale) / 2f);
		mZoom = 1f;
		setImageMatrix(mMatrix);
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		if (getDrawable() == null) {
			return;
		}
		float zoom = Math.max(1f, Math.min(MAX_ZOOM, mZoom * factor));
		factor = zoom / mZoom;
		mZoom = zoom;
		mMatrix.postScale(factor, factor, focusX, focusY);
		keepInView();
	}

	/**
	 * Centres the image on an axis where it is smaller than the view, and otherwise leaves no gap
	 * at the edges.
	 */
	private void keepInView() {
		RectF rect = getImageRect();
		if (rect == null) {
			return;
		}
		mMatrix.postTranslate(offset(rect.left, rect.right, getWidth()),
				offset(rect.top, rect.bottom, getHeight()));
		setImageMatrix(mMatrix);
	}

	private static float offset(float start, float end, int size) {
		if (end - start <= size) {
			return (size - (end - start)) / 2f - start;
		} else if (start > 0) {
			return -start;
		} else if (end < size) {
			return size - end;
		}
		return 0f;
	}
}

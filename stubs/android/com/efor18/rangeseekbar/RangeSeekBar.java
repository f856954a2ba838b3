// Stand-in for RangeSeekBar (com.efor18.rangeseekbar), a view that no registry serves: a bar with
// two thumbs that picks an integer range between a fixed minimum and maximum (which may be equal).
package com.efor18.rangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar<T extends Number> extends View {
	private static final int NONE = 0, MIN_THUMB = 1, MAX_THUMB = 2;

	private final int mAbsMin, mAbsMax;
	private int mMin, mMax;
	private int mDragged = NONE;
	private final float mRadius;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnRangeSeekBarChangeListener<T> mListener;

	public interface OnRangeSeekBarChangeListener<T> {
		void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}

	public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
		super(context);
		mAbsMin = absoluteMinValue.intValue();
		mAbsMax = Math.max(mAbsMin, absoluteMaxValue.intValue());
		mMin = mAbsMin;
		mMax = mAbsMax;
		mRadius = 12 * context.getResources().getDisplayMetrics().density;
	}

	public void setSelectedMinValue(T value) {
		mMin = Math.max(mAbsMin, Math.min(mMax, value.intValue()));
		invalidate();
	}

	public void setSelectedMaxValue(T value) {
		mMax = Math.max(mMin, Math.min(mAbsMax, value.intValue()));
		invalidate();
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize((int) (mRadius * 16), widthMeasureSpec),
				resolveSize((int) (mRadius * 3), heightMeasureSpec));
	}

	private float left() {
		return getPaddingLeft() + mRadius;
	}

	private float right() {
		return getWidth() - getPaddingRight() - mRadius;
	}

	private float toX(int value, boolean maxThumb) {
		if (mAbsMax == mAbsMin) {
			return maxThumb ? right() : left();
		}
		return left() + (right() - left()) * (value - mAbsMin) / (mAbsMax - mAbsMin);
	}

	private int toValue(float x) {
		float fraction = (x - left()) / (right() - left());
		fraction = Math.max(0f, Math.min(1f, fraction));
		return mAbsMin + Math.round(fraction * (mAbsMax - mAbsMin));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = getHeight() / 2f;
		float minX = toX(mMin, false);
		float maxX = toX(mMax, true);
		mPaint.setStrokeWidth(mRadius / 3);
		mPaint.setColor(0xFFAAAAAA);
		canvas.drawLine(left(), y, right(), y, mPaint);
		mPaint.setColor(0xFF2F6DB5);
		canvas.drawLine(minX, y, maxX, y, mPaint);
		canvas.drawCircle(minX, y, mRadius, mPaint);
		canvas.drawCircle(maxX, y, mRadius, mPaint);
		mPaint.setColor(0xFFFFFFFF);
		canvas.drawCircle(minX, y, mRadius / 2, mPaint);
		canvas.drawCircle(maxX, y, mRadius / 2, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || mAbsMax == mAbsMin) {
			return false;
		}
		float x = event.getX();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			float minX = toX(mMin, false);
			float maxX = toX(mMax, true);
			// On thumbs that lie on each other, the side of the touch chooses.
			if (Math.abs(x - minX) < Math.abs(x - maxX) || (minX == maxX && x < minX)) {
				mDragged = MIN_THUMB;
			} else {
				mDragged = MAX_THUMB;
			}
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			drag(x);
			break;
		case MotionEvent.ACTION_MOVE:
			drag(x);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragged = NONE;
			break;
		default:
			break;
		}
		return true;
	}

	private void drag(float x) {
		int value = toValue(x);
		int min = mMin, max = mMax;
		if (mDragged == MIN_THUMB) {
			min = Math.min(value, mMax);
		} else if (mDragged == MAX_THUMB) {
			max = Math.max(value, mMin);
		}
		if (min != mMin || max != mMax) {
			mMin = min;
			mMax = max;
			invalidate();
			if (mListener != null) {
				mListener.onRangeSeekBarValuesChanged(this, toT(mMin), toT(mMax));
			}
		}
	}

	/** The values are whole numbers, handed out as Integer. */
	@SuppressWarnings("unchecked")
	private T toT(int value) {
		// Always an Integer, whatever T is; the library converts each value to T's own number
		// type, so a Long or Double bar there hands out Long or Double.
		return (T) Integer.valueOf(value);
	}
}

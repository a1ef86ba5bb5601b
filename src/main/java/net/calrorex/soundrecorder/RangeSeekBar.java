/*
 * Keeps the selection within 0..mMax with mSelectedMinValue ≤ mSelectedMaxValue, and every setter
 * and drag preserves this. toX maps values to pixels for drawing. A touch down picks a thumb,
 * later events of the same gesture move that thumb, and each event reports the new pair to the
 * listener.
 */
package net.calrorex.soundrecorder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar of max milliseconds with two thumbs that select a range of it, and a mark at the playing
 * position. Dragging moves the nearer thumb, never past the other one.
 */
public class RangeSeekBar extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private long mMax;
	private long mSelectedMinValue;
	private long mSelectedMaxValue;
	private int mProgress;
	private boolean mDraggingMin;
	private OnRangeSeekBarChangeListener mListener;

	public RangeSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A selection that was the whole bar stays the whole bar; any other is cut to the new length.
	 */
	public void setMax(long max) {
		// Example: a selection of 0..5000 with max 5000, then setMax(8000), gives 0..8000; a
		// selection of 1000..3000, then setMax(2000), gives 1000..2000.
		if (mSelectedMaxValue == mMax)
			mSelectedMaxValue = max;
		mMax = max;
		mSelectedMaxValue = Math.min(mSelectedMaxValue, max);
		mSelectedMinValue = Math.min(mSelectedMinValue, mSelectedMaxValue);
		invalidate();
	}

	public void setSelectedMinValue(long value) {
		mSelectedMinValue = Math.max(0, Math.min(value, mSelectedMaxValue));
		invalidate();
	}

	public void setSelectedMaxValue(long value) {
		mSelectedMaxValue = Math.max(mSelectedMinValue, Math.min(value, mMax));
		invalidate();
	}

	public long getSelectedMinValue() {
		return mSelectedMinValue;
	}

	public long getSelectedMaxValue() {
		return mSelectedMaxValue;
	}

	/** Moves the mark to the playing position, in milliseconds. */
	public void setProgress(int progress) {
		mProgress = progress;
		invalidate();
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
		mListener = listener;
	}

	// The thumbs' radius; the bar runs between the thumbs' centres at either end.
	private float radius() {
		return getHeight() / 4f;
	}

	private float toX(long value) {
		// A width of 400 and a height of 40 give radius 10 and a 380-pixel span, so value 2500 of
		// 5000 lands at 10 + 190 = 200; with mMax 0 every value sits at the left end.
		return radius() + (getWidth() - 2 * radius()) * (mMax == 0 ? 0 : value / (float) mMax);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches beyond either end of the bar are clamped to 0 or mMax.
		float fraction = (event.getX() - radius()) / (getWidth() - 2 * radius());
		long value = Math.round(Math.max(0, Math.min(1, fraction)) * mMax);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// On a tie, as when both thumbs stand together, a touch left of them takes the min thumb.
			mDraggingMin = Math.abs(value - mSelectedMinValue) < Math.abs(value - mSelectedMaxValue)
					|| value < mSelectedMinValue;
		}
		// The thumb chosen at ACTION_DOWN keeps moving through the moves and the release, and it
		// stops at the other thumb instead of crossing it.
		if (mDraggingMin)
			mSelectedMinValue = Math.min(value, mSelectedMaxValue);
		else
			mSelectedMaxValue = Math.max(value, mSelectedMinValue);
		invalidate();
		// The listener is called on every event, the release included.
		if (mListener != null)
			mListener.onRangeSeekBarValuesChanged(this, mSelectedMinValue, mSelectedMaxValue);
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = radius();
		float cy = getHeight() / 2f;
		float minX = toX(mSelectedMinValue);
		float maxX = toX(mSelectedMaxValue);
		float markX = toX(mProgress);
		mPaint.setColor(Color.LTGRAY);
		// The track is drawn first, then the selected span, the playing mark and the thumbs, so
		// the thumbs cover the bar beneath them.
		canvas.drawRect(r, cy - r / 3, getWidth() - r, cy + r / 3, mPaint);
		mPaint.setColor(0xFF33B5E5);
		canvas.drawRect(minX, cy - r / 3, maxX, cy + r / 3, mPaint);
		mPaint.setColor(Color.RED);
		canvas.drawRect(markX - 1, 0, markX + 1, getHeight(), mPaint);
		mPaint.setColor(0xFF01416A);
		canvas.drawCircle(minX, cy, r, mPaint);
		canvas.drawCircle(maxX, cy, r, mPaint);
	}

	public interface OnRangeSeekBarChangeListener {
		void onRangeSeekBarValuesChanged(RangeSeekBar bar, long minValue, long maxValue);
	}
}

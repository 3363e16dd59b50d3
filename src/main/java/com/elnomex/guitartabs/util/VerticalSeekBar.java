package com.elnomex.guitartabs.util;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar standing on its end: the bar is drawn turned a quarter clockwise, so the minimum is
 * at the top and the maximum at the bottom, and touches are read along the height. It reports
 * to its own {@link OnSeekBarChangeListener}, whose methods take a VerticalSeekBar.
 */
public class VerticalSeekBar extends SeekBar {

	/**
	 * Same calls as SeekBar.OnSeekBarChangeListener, with this class as the source.
	 */
	public interface OnSeekBarChangeListener {
		void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);

		void onStartTrackingTouch(VerticalSeekBar seekBar);

		void onStopTrackingTouch(VerticalSeekBar seekBar);
	}

	private OnSeekBarChangeListener onSeekBarChangeListener;
	/** Set while a progress change comes from the user's touch, for the fromUser flag. */
	private boolean changingFromTouch = false;

	public VerticalSeekBar(Context context) {
		super(context);
		init();
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Every progress refresh (setProgress, setMax, touch) passes through the platform listener.
	 * The base class places the thumb along the view's width, so it is placed again along the
	 * height before the change is passed on.
	 */
	private void init() {
		super.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				onSizeChanged(getWidth(), getHeight(), 0, 0);
				if (onSeekBarChangeListener != null) {
					onSeekBarChangeListener.onProgressChanged(VerticalSeekBar.this, progress, fromUser || changingFromTouch);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		this.onSeekBarChangeListener = listener;
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		canvas.rotate(90);
		canvas.translate(0, -getWidth());
		super.onDraw(canvas);
	}

	/**
	 * Down starts tracking, moves and up set the progress from the touch height. The bar's
	 * left and right padding lie along the height once it is turned.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) return false;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
			if (onSeekBarChangeListener != null) onSeekBarChangeListener.onStartTrackingTouch(this);
			setProgressFromTouch(event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			setProgressFromTouch(event.getY());
			break;
		case MotionEvent.ACTION_UP:
			setProgressFromTouch(event.getY());
			// fall through
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			if (onSeekBarChangeListener != null) onSeekBarChangeListener.onStopTrackingTouch(this);
			break;
		}
		return true;
	}

	private void setProgressFromTouch(float y) {
		int available = getHeight() - getPaddingLeft() - getPaddingRight();
		float scale = available <= 0 ? 0 : (y - getPaddingLeft()) / available;
		scale = Math.max(0, Math.min(1, scale));
		changingFromTouch = true;
		setProgress(Math.round(scale * getMax()));
		changingFromTouch = false;
	}
}

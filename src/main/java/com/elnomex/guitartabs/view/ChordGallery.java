package com.elnomex.guitartabs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Gallery of chord pages that moves one page per fling, however fast the fling is.
 */
@SuppressWarnings("deprecation")
public class ChordGallery extends Gallery {

	public ChordGallery(Context context) {
		super(context);
	}

	public ChordGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChordGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * A fling to the left shows the next page and a fling to the right the previous one, the same
	 * moves as the right and left d-pad keys.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		int keyCode = velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		return true;
	}
}

/*
 * Extends ScrollView only to report scrolling: the one override hands the new and old offsets,
 * plus the view itself, to a single settable listener.
 */
package com.elnomex.guitartabs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that passes every change of its scroll offsets to a
 * {@link SongStoreScrollViewListener}.
 */
public class SongStoreScrollView extends ScrollView {

	/**
	 * Starts null, so scrolling before setScrollListener notifies nobody.
	 */
	private SongStoreScrollViewListener scrollListener = null;

	public SongStoreScrollView(Context context) {
		super(context);
	}

	public SongStoreScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SongStoreScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Replaces any earlier listener; passing null turns the callbacks off.
	 */
	public void setScrollListener(SongStoreScrollViewListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		// Called after the base handling, so the listener sees the offsets the view already holds.
		if (scrollListener != null) scrollListener.onScrollChanged(this, x, y, oldx, oldy);
	}
}

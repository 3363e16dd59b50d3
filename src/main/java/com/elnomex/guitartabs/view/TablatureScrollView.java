package com.elnomex.guitartabs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The phone tablature's horizontal scroller. It tells its {@link TablatureScrollViewListener}
 * of every scroll offset change and of every finished layout pass.
 */
public class TablatureScrollView extends HorizontalScrollView {

	private TablatureScrollViewListener scrollViewListener = null;

	public TablatureScrollView(Context context) {
		super(context);
	}

	public TablatureScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TablatureScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollViewListener(TablatureScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null) scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
	}

	/**
	 * The listener runs after the children are placed, so a scrollTo made there reaches them.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (scrollViewListener != null) scrollViewListener.doAfterLayout();
	}
}

/*
 * Callback for TablatureScrollView scroll changes, plus a hook run after layout.
 */
package com.elnomex.guitartabs.view;

public interface TablatureScrollViewListener
{
	void onScrollChanged(TablatureScrollView view, int x, int y, int oldx, int oldy);

	void doAfterLayout();
}

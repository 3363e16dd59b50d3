/*
 * Callback receiving a scroll view with its new and old scroll offsets.
 */
package com.elnomex.guitartabs.view;

import android.widget.ScrollView;

public interface SongStoreScrollViewListener
{
	void onScrollChanged(ScrollView view, int x, int y, int oldx, int oldy);
}

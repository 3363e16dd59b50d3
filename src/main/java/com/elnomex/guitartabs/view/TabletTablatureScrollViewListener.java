package com.elnomex.guitartabs.view;

import android.graphics.Point;

/**
 * Receives TabletTablatureScrollView offset changes (new, then old) and doAfterLayout calls, and
 * places the markers the user drags on it.
 */
public interface TabletTablatureScrollViewListener
{
	void onScrollChanged(TabletTablatureScrollView view, int x, int y, int oldx, int oldy);

	void doAfterLayout();

	/**
	 * Snaps a dropped marker to a beat. x and y are the marker's top-left corner in content
	 * coordinates; draggableId is 1 for the beat pointer, 2 for the loop start and 3 for the loop
	 * end. Returns the marker's new top-left corner.
	 */
	Point getNewPointForCurrentPoint(int x, int y, int draggableId);

	/**
	 * Called once the beat pointer has been placed at a beat, with its new top-left corner.
	 */
	void doAfterBeatPointerPositionChange(int x, int y);
}

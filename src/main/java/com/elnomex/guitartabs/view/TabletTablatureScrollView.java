package com.elnomex.guitartabs.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

import com.elnomex.guitartabs.activity.TabletTablatureViewActivity;
import com.elnomex.guitartabs.renderer.BasicDrawables;
import com.elnomex.guitartabs.renderer.BasicRenderer;
import com.elnomex.guitartabs.util.DraggableObject;

/**
 * The tablet tablature's vertical scroller. Over its content it draws three markers that the
 * user can drag while playback is stopped: the beat pointer and the loop start and end brackets.
 * A dropped marker is snapped to a beat by the {@link TabletTablatureScrollViewListener}, which
 * also hears of scroll offset changes and finished layout passes.
 * <p>
 * Marker coordinates are the top-left corner of the marker's bitmap in content coordinates
 * (scroll offset included), the same points the activity's getPointForMeasureBeat returns. All
 * markers on one row share that row's y, and a marker is as tall as the blocks of its row.
 */
public class TabletTablatureScrollView extends ScrollView {

	/** Draggable ids, as the listener's getNewPointForCurrentPoint expects them. */
	public static final int BEAT_POINTER_ID = 1;
	public static final int START_LOOP_ID = 2;
	public static final int END_LOOP_ID = 3;

	private TabletTablatureScrollViewListener scrollViewListener = null;
	private TabletTablatureViewActivity tablatureActivity;
	private TabletTablatureContent tablatureContent;
	private int viewWidth;
	private int viewHeight;

	private DraggableObject beatPointer;
	private DraggableObject startLoop;
	private DraggableObject endLoop;
	/** Colour name of the beat pointer; only its first letter is read. */
	private String beatPointerStyle = "red";

	/** The marker under the finger, or null when no marker is being dragged. */
	private DraggableObject draggedObject;
	/** While playback runs, touches only scroll. */
	private boolean onPlayback = false;
	/** Set by swapStartAndEndLoops, so a drop that made the activity swap the loop keeps its result. */
	private boolean loopsSwapped = false;

	/** Measure of the beat pointer (0-based) and its beat count, used by resetLoopMarkers(). */
	private int measureIndex = 0;
	private int measureBeatCount = 1;

	public TabletTablatureScrollView(Context context) {
		super(context);
	}

	public TabletTablatureScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TabletTablatureScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollViewListener(TabletTablatureScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	/**
	 * The activity gives the points and row heights of loop markers placed by measure and beat.
	 */
	public void setTablatureActivity(TabletTablatureViewActivity tablatureActivity) {
		this.tablatureActivity = tablatureActivity;
	}

	/**
	 * The content overlay covers every row; its height bounds where markers can be dragged.
	 */
	public void setTablatureContent(TabletTablatureContent tablatureContent) {
		this.tablatureContent = tablatureContent;
	}

	/** Screen width; markers are not dragged past it. */
	public void setViewWidth(int viewWidth) {
		this.viewWidth = viewWidth;
	}

	/** Screen height, kept as given. */
	public void setViewHeight(int viewHeight) {
		this.viewHeight = viewHeight;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null) scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (scrollViewListener != null) scrollViewListener.doAfterLayout();
	}

	// ---------------------------------------- MARKERS ----------------------------------------

	/**
	 * Creates the markers, all objHeight tall: the beat pointer at point, and the two loop
	 * brackets, hidden until a loop is set.
	 */
	public void initDraggableObjects(int objHeight, Point point) {
		Resources resources = getResources();
		BasicDrawables basicDrawables = BasicRenderer.getInstance().getBasicDrawables();
		beatPointer = new DraggableObject(getBeatPointerBitmap(beatPointerStyle), point, objHeight, BEAT_POINTER_ID);
		startLoop = new DraggableObject(basicDrawables.getStartLoop(resources), point, objHeight, START_LOOP_ID);
		startLoop.setVisible(false);
		endLoop = new DraggableObject(basicDrawables.getEndLoop(resources), point, objHeight, END_LOOP_ID);
		endLoop.setVisible(false);
		draggedObject = null;
		invalidate();
	}

	/**
	 * Gives the beat pointer the row height objHeight, and the loop brackets on the pointer's row
	 * too. Brackets on other rows keep their own row's height. The activity already calls this
	 * while it places the first beat, before initDraggableObjects; nothing is changed then.
	 */
	public void updateDraggablesHeight(int objHeight) {
		if (beatPointer == null) return;
		beatPointer.setHeight(objHeight);
		if (startLoop.getY() == beatPointer.getY()) startLoop.setHeight(objHeight);
		if (endLoop.getY() == beatPointer.getY()) endLoop.setHeight(objHeight);
		invalidate();
	}

	/**
	 * @param color a colour name such as "red" or "purple"; the first letter picks the pointer
	 *            bitmap (r, o, y, g, b, p, w), anything else gives red
	 */
	public void updateBeatPointerStyle(String color) {
		if (color != null) beatPointerStyle = color;
		if (beatPointer != null) beatPointer.updateDraggable(getBeatPointerBitmap(beatPointerStyle));
		invalidate();
	}

	private Bitmap getBeatPointerBitmap(String color) {
		Resources resources = getResources();
		BasicDrawables basicDrawables = BasicRenderer.getInstance().getBasicDrawables();
		switch (color.toLowerCase().charAt(0)) {
		case 'o':
			return basicDrawables.getBeatPointerOrange(resources);
		case 'y':
			return basicDrawables.getBeatPointerYellow(resources);
		case 'g':
			return basicDrawables.getBeatPointerGreen(resources);
		case 'b':
			return basicDrawables.getBeatPointerBlue(resources);
		case 'p':
			return basicDrawables.getBeatPointerPurple(resources);
		case 'w':
			return basicDrawables.getBeatPointerWhite(resources);
		default:
			return basicDrawables.getBeatPointerRed(resources);
		}
	}

	public int getBeatPointerWidth() {
		return beatPointer.getWidth();
	}

	public Point getBeatPointerCoordinates() {
		return new Point(beatPointer.getX(), beatPointer.getY());
	}

	/**
	 * Places the beat pointer on the beat nearest to (x, y), as the listener snaps it, and tells
	 * the listener where it went.
	 */
	public void moveBeatPointerToNearestBeat(int x, int y) {
		Point point = scrollViewListener.getNewPointForCurrentPoint(x, y, BEAT_POINTER_ID);
		beatPointer.setX(point.x);
		beatPointer.setY(point.y);
		invalidate();
		scrollViewListener.doAfterBeatPointerPositionChange(point.x, point.y);
	}

	/**
	 * Puts the beat pointer exactly at (x, y), without snapping; used while playing.
	 */
	public void moveBeatPointerToPoint(int x, int y) {
		beatPointer.setX(x);
		beatPointer.setY(y);
		invalidate();
	}

	/**
	 * Moves the beat pointer offset pixels to the right (left when negative) on its row.
	 */
	public void moveBeatPointerByOffset(int offset) {
		beatPointer.setX(beatPointer.getX() + offset);
		invalidate();
	}

	/**
	 * Records the beat pointer's measure (0-based) and that measure's beat count.
	 */
	public void setMeasureBeatCount(int measureIndex, int beatCount) {
		this.measureIndex = measureIndex;
		this.measureBeatCount = beatCount;
	}

	/**
	 * While playback runs the markers cannot be dragged.
	 */
	public void setOnPlayback(boolean onPlayback) {
		this.onPlayback = onPlayback;
	}

	/**
	 * Shows the loop brackets around the whole measure of the beat pointer and sets that loop in
	 * the activity.
	 */
	public void resetLoopMarkers() {
		resetLoopMarkers(measureIndex, 0, measureIndex, measureBeatCount - 1);
	}

	/**
	 * Shows the loop brackets at the start of the given start beat and the end of the given end
	 * beat (the start must not lie after the end), and sets that loop in the activity, which also
	 * gives brackets off the pointer's row their row height. The activity swaps its loop ends
	 * whenever the start it holds lies after the end, so one end set next to a stale other end
	 * can swap them; setting the end, then the start, then the end again leaves exactly the given
	 * loop whatever was set before.
	 */
	public void resetLoopMarkers(int startMeasureIndex, int startBeatIndex, int endMeasureIndex, int endBeatIndex) {
		tablatureActivity.setEndLoop(endMeasureIndex, endBeatIndex);
		tablatureActivity.setStartLoop(startMeasureIndex, startBeatIndex);
		tablatureActivity.setEndLoop(endMeasureIndex, endBeatIndex);
		placeLoopMarker(startLoop, tablatureActivity.getPointForMeasureBeat(startMeasureIndex, startBeatIndex));
		placeLoopMarker(endLoop, tablatureActivity.getPointForMeasureBeat(endMeasureIndex, endBeatIndex, true));
		startLoop.setVisible(true);
		endLoop.setVisible(true);
		invalidate();
	}

	/**
	 * Hides both loop brackets.
	 */
	public void clearLoopMarkers() {
		startLoop.setVisible(false);
		endLoop.setVisible(false);
		invalidate();
	}

	public void updateStartLoopHeight(int objHeight) {
		startLoop.setHeight(objHeight);
		invalidate();
	}

	public void updateEndLoopHeight(int objHeight) {
		endLoop.setHeight(objHeight);
		invalidate();
	}

	/**
	 * Moves the start bracket to startPoint and the end bracket to endPoint, after the activity
	 * found the loop's start after its end and swapped them.
	 */
	public void swapStartAndEndLoops(Point startPoint, Point endPoint) {
		placeLoopMarker(startLoop, startPoint);
		placeLoopMarker(endLoop, endPoint);
		loopsSwapped = true;
	}

	/**
	 * A bracket placed on the beat pointer's row takes the pointer's height.
	 */
	private void placeLoopMarker(DraggableObject loopMarker, Point point) {
		loopMarker.setX(point.x);
		loopMarker.setY(point.y);
		if (point.y == beatPointer.getY() && loopMarker.getHeight() != beatPointer.getHeight()) {
			loopMarker.setHeight(beatPointer.getHeight());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The canvas is already shifted by the scroll offset, so content coordinates are used.
		drawDraggable(canvas, beatPointer);
		drawDraggable(canvas, startLoop);
		drawDraggable(canvas, endLoop);
	}

	private void drawDraggable(Canvas canvas, DraggableObject draggable) {
		if (draggable != null && draggable.isVisible() && draggable.getBitmap() != null) {
			canvas.drawBitmap(draggable.getBitmap(), draggable.getX(), draggable.getY(), null);
		}
	}

	// ---------------------------------------- DRAGGING ----------------------------------------

	/**
	 * A touch that lands on a marker is taken from the children, so the marker can be dragged.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && startDrag(ev)) return true;
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * While a marker is dragged it follows the finger and the view does not scroll. On release
	 * the marker is snapped to a beat by the listener.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (draggedObject == null && ev.getAction() == MotionEvent.ACTION_DOWN) startDrag(ev);
		if (draggedObject == null) return super.onTouchEvent(ev);

		int touchX = (int) ev.getX() + getScrollX();
		int touchY = (int) ev.getY() + getScrollY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int maxX = viewWidth - draggedObject.getWidth();
			int maxY = tablatureContent.getHeight() - draggedObject.getHeight();
			draggedObject.setX(Math.max(0, Math.min(maxX, draggedObject.getX() + touchX - draggedObject.getPrevTouchX())));
			draggedObject.setY(Math.max(0, Math.min(maxY, draggedObject.getY() + touchY - draggedObject.getPrevTouchY())));
			draggedObject.setPrevTouchX(touchX);
			draggedObject.setPrevTouchY(touchY);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dropDraggedObject();
			break;
		}
		return true;
	}

	/**
	 * Picks the visible marker under the touch, brackets first since they are drawn on top. The
	 * pointer and brackets are thin, so the touch slop is added on both sides.
	 */
	private boolean startDrag(MotionEvent ev) {
		if (onPlayback || beatPointer == null) return false;
		int touchX = (int) ev.getX() + getScrollX();
		int touchY = (int) ev.getY() + getScrollY();
		int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		DraggableObject[] draggables = { endLoop, startLoop, beatPointer };
		for (DraggableObject draggable : draggables) {
			if (draggable.isVisible()
					&& touchX >= draggable.getX() - slop && touchX <= draggable.getX() + draggable.getWidth() + slop
					&& touchY >= draggable.getY() && touchY <= draggable.getY() + draggable.getHeight()) {
				draggedObject = draggable;
				draggable.setPrevTouchX(touchX);
				draggable.setPrevTouchY(touchY);
				return true;
			}
		}
		return false;
	}

	private void dropDraggedObject() {
		DraggableObject dropped = draggedObject;
		draggedObject = null;
		if (dropped.getId() == BEAT_POINTER_ID) {
			moveBeatPointerToNearestBeat(dropped.getX(), dropped.getY());
		} else {
			loopsSwapped = false;
			Point point = scrollViewListener.getNewPointForCurrentPoint(dropped.getX(), dropped.getY(), dropped.getId());
			if (!loopsSwapped) placeLoopMarker(dropped, point);
			invalidate();
		}
	}
}

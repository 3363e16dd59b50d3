package com.elnomex.guitartabs.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.elnomex.guitartabs.renderer.BasicRenderer;

/**
 * Draws the page indicator through the shared BasicRenderer instance, using the page count and
 * selected page held here.
 */
public class PageIndicatorView extends View
{
	private static final int LAYER_FLAGS = Canvas.MATRIX_SAVE_FLAG |
			Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
			Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
			Canvas.CLIP_TO_LAYER_SAVE_FLAG;

	private int pageCount;
	private int selectedPage;
	private Context ctx;
	private BasicRenderer basicRenderer; 

	/**
	 * The default constructor for the {@link PageIndicatorView} sets the fields provided and
	 * obtains the shared renderer used to draw the page indicator.
	 * 
	 * @param context {@link Context} : the context
	 * @param pagesInActivity the number of pages in the activity
	 * @param selectedPage the page of the activity that is currently being displayed
	 */
	public PageIndicatorView(Context context, int pagesInActivity, int selectedPage)
	{
		super(context);
		ctx = context;
		basicRenderer = BasicRenderer.getInstance();
		pageCount = pagesInActivity;
		this.selectedPage = selectedPage;
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		// The context given to the constructor is passed on to the renderer on every draw.
		basicRenderer.drawPageIndicator(ctx,canvas,pageCount,selectedPage);
	}

	/**
	 * @return the pageCount
	 */
	public int getPageCount()
	{
		return pageCount;
	}

	/**
	 * @param pageCount the pageCount to set
	 */
	public void setPageCount(int pageCount)
	{
		// This does not invalidate the view, so the new count appears only on the next draw.
		this.pageCount = pageCount;
	}

	/**
	 * @return the selectedPage
	 */
	public int getSelectedPage()
	{
		return selectedPage;
	}

	/**
	 * @param selectedPage the selectedPage to set
	 */
	public void setSelectedPage(int selectedPage)
	{
		// This does not invalidate the view, so the new selection appears only on the next draw.
		this.selectedPage = selectedPage;
	}
}

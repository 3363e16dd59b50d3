package com.elnomex.guitartabs.view;

import com.elnomex.guitartabs.vo.GpMeasureHeaderVo;
import com.elnomex.guitartabs.vo.GpMeasureTrackPairVo;

/**
 * Per-measure data for drawing tablature. It matches MusicalScoreData except that it has no block
 * note positions or yBlockDiff.
 */
public class TablatureData
{
	/**
	 * Header and body start as empty objects, so the getters return null only if null is set
	 * explicitly.
	 */
	private GpMeasureHeaderVo gpMeasureHeader = new GpMeasureHeaderVo();
	private GpMeasureTrackPairVo gpMeasureBody = new GpMeasureTrackPairVo();	
	private int measureCount;
	private int itemId;
	private boolean isLastMeasure;
	private int width;
	private boolean drawEndBlockLines;
	private float beatMultiplier;
	private int yBlock;
	/**
	 * These block flags are public and also have accessors. Both routes reach the same field, and
	 * nothing keeps the three flags mutually exclusive.
	 */
	public boolean isFirstOnBlock;
	public boolean isLastOnBlock;
	public boolean isMiddleOnBlock;
		
	/**
	 * Stores the value into beatMultiplier, which getBeatMultiplier returns.
	 */
	public void setMultiplier(float multiplier)
	{
		beatMultiplier = multiplier;
	}
	
	public void setDrawEndBlockLines(boolean drawEndBlockLines)
	{
		this.drawEndBlockLines = drawEndBlockLines;
	}
	
	public TablatureData()
	{
	}
	public GpMeasureHeaderVo getGpMeasureHeader()
	{
		return gpMeasureHeader;
	}
	public void setGpMeasureHeader(GpMeasureHeaderVo gpMeasureHeader)
	{
		this.gpMeasureHeader = gpMeasureHeader;
	}
	public GpMeasureTrackPairVo getGpMeasureBody()
	{
		return gpMeasureBody;
	}
	public void setGpMeasureBody(GpMeasureTrackPairVo gpMeasureBody)
	{
		this.gpMeasureBody = gpMeasureBody;
	}
	public int getMeasureCount()
	{
		return measureCount;
	}
	public void setMeasureCount(int measureCount)
	{
		this.measureCount = measureCount;
	}
	/**
	 * @return the itemId
	 */
	public int getItemId()
	{
		return itemId;
	}
	/**
	 * @param itemId the itemId to set
	 */
	public void setItemId(int itemId)
	{
		this.itemId = itemId;
	}
	/**
	 * @return the isLastMeasure
	 */
	public boolean isLastMeasure()
	{
		return isLastMeasure;
	}
	/**
	 * @param isLastMeasure the isLastMeasure to set
	 */
	public void setLastMeasure(boolean isLastMeasure)
	{
		this.isLastMeasure = isLastMeasure;
	}

	/**
	 * @return the drawEndBlockLines
	 */
	public boolean isDrawEndBlockLines()
	{
		return drawEndBlockLines;
	}

	/**
	 * @return the beatMultiplier
	 */
	public float getBeatMultiplier()
	{
		return beatMultiplier;
	}

	/**
	 * @return the width
	 */
	public int getWidth()
	{
		return width;
	}

	/**
	 * @param width the width to set
	 */
	public void setWidth(int width)
	{
		this.width = width;
	}

	/**
	 * @return the yBlock
	 */
	public int getyBlock()
	{
		return yBlock;
	}

	/**
	 * @param yBlock the yBlock to set
	 */
	public void setyBlock(int yBlock)
	{
		this.yBlock = yBlock;
	}

	/**
	 * @return the isFirstOnBlock
	 */
	public boolean isFirstOnBlock()
	{
		return isFirstOnBlock;
	}

	/**
	 * @param isFirstOnBlock the isFirstOnBlock to set
	 */
	public void setFirstOnBlock(boolean isFirstOnBlock)
	{
		this.isFirstOnBlock = isFirstOnBlock;
	}

	/**
	 * @return the isLastOnBlock
	 */
	public boolean isLastOnBlock()
	{
		return isLastOnBlock;
	}

	/**
	 * @param isLastOnBlock the isLastOnBlock to set
	 */
	public void setLastOnBlock(boolean isLastOnBlock)
	{
		this.isLastOnBlock = isLastOnBlock;
	}

	/**
	 * @return the isMiddleOnBlock
	 */
	public boolean isMiddleOnBlock()
	{
		return isMiddleOnBlock;
	}

	/**
	 * @param isMiddleOnBlock the isMiddleOnBlock to set
	 */
	public void setMiddleOnBlock(boolean isMiddleOnBlock)
	{
		this.isMiddleOnBlock = isMiddleOnBlock;
	}

}

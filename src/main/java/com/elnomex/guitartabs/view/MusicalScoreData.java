package com.elnomex.guitartabs.view;

import com.elnomex.guitartabs.vo.GpMeasureHeaderVo;
import com.elnomex.guitartabs.vo.GpMeasureTrackPairVo;

/**
 * Per-measure data for drawing the musical score. Header and body start as empty objects, so the
 * getters return null only if null is set explicitly.
 */
public class MusicalScoreData
{
	private GpMeasureHeaderVo gpMeasureHeader = new GpMeasureHeaderVo();
	private GpMeasureTrackPairVo gpMeasureBody = new GpMeasureTrackPairVo();	
	private int measureCount;
	private int itemId;
	private boolean isLastMeasure;
	private int width;
	private boolean drawEndBlockLines;
	/**
	 * Written by setMultiplier and read by getBeatMultiplier; there is no setter under the field's
	 * own name.
	 */
	private float beatMultiplier;
	private int yBlock;
	/**
	 * The highest and lowest note positions are stored as given; nothing here checks that the
	 * highest is above the lowest.
	 */
	private float blockHighestNotePos;
	private float blockLowestNotePos;
	private int yBlockDiff;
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
	
	/**
	 * Only this setter changes the flag that isDrawEndBlockLines reports.
	 */
	public void setDrawEndBlockLines(boolean drawEndBlockLines)
	{
		this.drawEndBlockLines = drawEndBlockLines;
	}
	
	public MusicalScoreData()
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
	 * @return the blockHighestNotePos
	 */
	public float getBlockHighestNotePos()
	{
		return blockHighestNotePos;
	}

	/**
	 * @param blockHighestNotePos the blockHighestNotePos to set
	 */
	public void setBlockHighestNotePos(float blockHighestNotePos)
	{
		this.blockHighestNotePos = blockHighestNotePos;
	}

	/**
	 * @return the blockLowestNotePos
	 */
	public float getBlockLowestNotePos()
	{
		return blockLowestNotePos;
	}

	/**
	 * @param blockLowestNotePos the blockLowestNotePos to set
	 */
	public void setBlockLowestNotePos(float blockLowestNotePos)
	{
		this.blockLowestNotePos = blockLowestNotePos;
	}

	/**
	 * @return the yBlockDiff
	 */
	public int getyBlockDiff()
	{
		return yBlockDiff;
	}

	/**
	 * @param yBlockDiff the yBlockDiff to set
	 */
	public void setyBlockDiff(int yBlockDiff)
	{
		this.yBlockDiff = yBlockDiff;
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

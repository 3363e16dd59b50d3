package com.elnomex.guitartabs.vo;

import com.elnomex.guitartabs.util.Constants;

public class GpMTBLyricVo
{

	private int measureNumber;
	private int trackNumber;
	private int beatNumber;
	private String syllable;
	private float beatWidth;
	private float startXoffset;
	private float endXoffset;
	private float prevXOffset;
	private int beatCount;
	private boolean isLyricTrack;
	private String remarks;
	private float lyricLength;
	private boolean hasSecondLine;
	private int prevSyllableLen;
	private int nextSyllableLen;
	private boolean blankBeat;

	/**
	 * Length and the second-line flag are worked out only for non-blank beats on a lyric track
	 * with a non-empty syllable. Otherwise lyricLength and endXoffset stay 0 and hasSecondLine
	 * stays false. A null syllable throws on such a beat.
	 */
	public GpMTBLyricVo(boolean isLyricTrack, int measureNum, int trackNum, int beatNum,
			String syllable, String remarks, float beatWidth, float startXoffset, int beatCount,
			float measureWidth, int prevSyllableLen, int nextSyllableLen, boolean blankBeat,
			boolean isTablet)
	{
		this.isLyricTrack = isLyricTrack;
		this.measureNumber = measureNum;
		this.trackNumber = trackNum;
		this.beatNumber = beatNum;
		this.syllable = syllable;
		this.remarks = remarks;
		this.beatWidth = beatWidth;
		this.startXoffset = startXoffset;
		this.beatCount = beatCount;
		this.prevSyllableLen = prevSyllableLen;
		this.nextSyllableLen = nextSyllableLen;
		this.blankBeat = blankBeat;

		if (!this.blankBeat && isLyricTrack)
		{
			if (syllable.length() > 0)
			{
				calculateLyricLength(isTablet);
			}
		}
	}

	/**
	 * Always computes the length from the syllable, so a null syllable always throws. The
	 * second-line flag is taken as given rather than derived.
	 */
	public GpMTBLyricVo(boolean isLyricTrack, int measureNum, int trackNum, int beatNum,
			String syllable, String remarks, float beatWidth, float startXoffset,
			float endXoffset, int beatCount, float measureWidth, boolean hasSecondLine,
			boolean isTablet)
	{
		this.isLyricTrack = isLyricTrack;
		this.measureNumber = measureNum;
		this.trackNumber = trackNum;
		this.beatNumber = beatNum;
		this.syllable = syllable;
		this.remarks = remarks;
		this.beatWidth = beatWidth;
		this.startXoffset = startXoffset;
		this.beatCount = beatCount;
		this.hasSecondLine = hasSecondLine;

		// The length is estimated as characters times a per-character width. Example on a tablet:
		// "love" is 4 × 11 = 44.
		float lyricMultiplier = isTablet ? 11 : (Constants.LYRICS_TEXT_SIZE_PORT / 2);
		this.lyricLength = (this.syllable.length() * lyricMultiplier);
		this.endXoffset = this.startXoffset + this.lyricLength;
	}

	private void calculateLyricLength(boolean isTablet)
	{
		float lyricMultiplier = isTablet ? 11 : (Constants.LYRICS_TEXT_SIZE_PORT / 2);
		this.lyricLength = (this.syllable.length() * lyricMultiplier);

		// A second line is used only when the syllable is wider than its beat, follows a syllable,
		// and has no syllable after it. Example: beatWidth 30, length 44, previous length 3 gives
		// true, but a next length of 2 makes it false.
		if (this.lyricLength > this.beatWidth && prevSyllableLen != 0)
		{
			this.hasSecondLine = true;

			if (nextSyllableLen != 0)
			{
				this.hasSecondLine = false;
			}
		}
		else
		{
			this.hasSecondLine = false;
		}

		// The end is measured from the start, so it must be updated after lyricLength.
		this.endXoffset = this.startXoffset + this.lyricLength;
	}

	/**
	 * @return the measureNumber
	 */
	public int getMeasureNumber()
	{
		return measureNumber;
	}

	/**
	 * @param measureNumber
	 *            the measureNumber to set
	 */
	public void setMeasureNumber(int measureNumber)
	{
		this.measureNumber = measureNumber;
	}

	/**
	 * @return the trackNumber
	 */
	public int getTrackNumber()
	{
		return trackNumber;
	}

	/**
	 * @param trackNumber
	 *            the trackNumber to set
	 */
	public void setTrackNumber(int trackNumber)
	{
		this.trackNumber = trackNumber;
	}

	/**
	 * @return the beatNumber
	 */
	public int getBeatNumber()
	{
		return beatNumber;
	}

	/**
	 * @param beatNumber
	 *            the beatNumber to set
	 */
	public void setBeatNumber(int beatNumber)
	{
		this.beatNumber = beatNumber;
	}

	/**
	 * @return the syllable
	 */
	public String getSyllable()
	{
		return syllable;
	}

	/**
	 * @param syllable
	 *            the syllable to set
	 */
	public void setSyllable(String syllable)
	{
		this.syllable = syllable;
	}

	/**
	 * @return the beatWidth
	 */
	public float getBeatWidth()
	{
		return beatWidth;
	}

	/**
	 * @param beatWidth
	 *            the beatWidth to set
	 */
	public void setBeatWidth(float beatWidth)
	{
		this.beatWidth = beatWidth;
	}

	/**
	 * @return the beatCount
	 */
	public int getBeatCount()
	{
		return beatCount;
	}

	/**
	 * @param beatCount
	 *            the beatCount to set
	 */
	public void setBeatCount(int beatCount)
	{
		this.beatCount = beatCount;
	}

	/**
	 * @return the startXoffset
	 */
	public float getStartXoffset()
	{
		return startXoffset;
	}

	/**
	 * @param startXoffset
	 *            the startXoffset to set
	 */
	public void setStartXoffset(float startXoffset)
	{
		this.startXoffset = startXoffset;
	}

	/**
	 * @return the isLyricTrack
	 */
	public boolean isLyricTrack()
	{
		return isLyricTrack;
	}

	/**
	 * @param isLyricTrack
	 *            the isLyricTrack to set
	 */
	public void setLyricTrack(boolean isLyricTrack)
	{
		this.isLyricTrack = isLyricTrack;
	}

	/**
	 * @return the remarks
	 */
	public String getRemarks()
	{
		return remarks;
	}

	/**
	 * @param remarks
	 *            the remarks to set
	 */
	public void setRemarks(String remarks)
	{
		this.remarks = remarks;
	}

	/**
	 * @return the lyricLength
	 */
	public float getLyricLength()
	{
		return lyricLength;
	}

	/**
	 * @param lyricLength
	 *            the lyricLength to set
	 */
	public void setLyricLength(float lyricLength)
	{
		this.lyricLength = lyricLength;
	}

	/**
	 * @return the hasSecondLine
	 */
	public boolean isHasSecondLine()
	{
		return hasSecondLine;
	}

	/**
	 * @param hasSecondLine
	 *            the hasSecondLine to set
	 */
	public void setHasSecondLine(boolean hasSecondLine)
	{
		this.hasSecondLine = hasSecondLine;
	}

	/**
	 * @return the prevXOffset
	 */
	public float getPrevXOffset()
	{
		return prevXOffset;
	}

	/**
	 * @param prevXOffset
	 *            the prevXOffset to set
	 */
	public void setPrevXOffset(float prevXOffset)
	{
		this.prevXOffset = prevXOffset;
	}

	/**
	 * @return the endXoffset
	 */
	public float getEndXoffset()
	{
		return endXoffset;
	}

	/**
	 * @param endXoffset
	 *            the endXoffset to set
	 */
	public void setEndXoffset(float endXoffset)
	{
		this.endXoffset = endXoffset;
	}
}

package com.elnomex.guitartabs.vo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Lyric lines for one track. The song is held through a WeakReference, so these lyrics do not keep
 * the song reachable.
 */
public class GpLyricsVo
{

	private int trackNumber = 0;
	private WeakReference<GpSongVo> song;
	private ArrayList<GpLyricsLineVo> lyricsLines = new ArrayList<GpLyricsLineVo>();;

	public GpLyricsVo()
	{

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
	 * @return the song
	 */
	public WeakReference<GpSongVo> getSong()
	{
		return song;
	}

	/**
	 * @param song
	 *            the song to set
	 */
	public void setSong(WeakReference<GpSongVo> song)
	{
		this.song = song;
	}

	/**
	 * @return the lyricsLines
	 */
	public ArrayList<GpLyricsLineVo> getLyricsLines()
	{
		return lyricsLines;
	}

	/**
	 * @param lyricsLines
	 *            the lyricsLines to set
	 */
	public void setLyricsLines(ArrayList<GpLyricsLineVo> lyricsLines)
	{
		this.lyricsLines = lyricsLines;
	}

	/**
	 * Appends to the existing lines rather than replacing them. An empty array adds nothing, and a
	 * null array throws NullPointerException.
	 */
	public void arrayToArrayList(GpLyricsLineVo[] array)
	{
		if (array.length > 0)
		{
			for (int i = 0; i < array.length; i++)
			{
				lyricsLines.add(array[i]);
			}
		}
	}

}

package com.elnomex.guitartabs.vo;

/**
 * One lyrics line of a Guitar Pro 4/5 file: its text and the 1-based measure it starts on.
 * Filled by the native importer.
 */
public class GpLyricsLineVo
{

	private int start = 0;
	private String line = "";

	public GpLyricsLineVo()
	{

	}

	/**
	 * @return the 1-based start measure
	 */
	public int getStart()
	{
		return start;
	}

	/**
	 * @param start
	 *            the 1-based start measure to set
	 */
	public void setStart(int start)
	{
		this.start = start;
	}

	/**
	 * @return the line
	 */
	public String getLine()
	{
		return line;
	}

	/**
	 * @param line
	 *            the line to set
	 */
	public void setLine(String line)
	{
		this.line = line;
	}

}

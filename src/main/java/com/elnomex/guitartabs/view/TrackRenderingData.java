package com.elnomex.guitartabs.view;

import com.elnomex.guitartabs.vo.GpBeatVo;
import com.elnomex.guitartabs.vo.GpSpanningPointVo;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Track-wide settings for drawing the tablet tablature and musical score blocks: which staves
 * are on, string counts, screen class and orientation, plus the song's beats and effect spans.
 * TablatureData and MusicalScoreData hold the per-measure part.
 */
public class TrackRenderingData
{
	private boolean isMusicalOnPhone;
	private int screenResolution;
	private int musicalNumStrings;
	private boolean isMusicalScoreOn;
	private boolean isTablatureOn;
	private int tablatureNumStrings;
	/**
	 * Guitar Pro major version of the song file (3, 4 or 5).
	 */
	private int gpVersion;
	/**
	 * The song's beats and effect spans, held by reference, not copied.
	 */
	private LinkedList<GpBeatVo> linkedBeats;
	private ArrayList<GpSpanningPointVo> effectsPoints;
	private boolean isLyricTrack;
	private int orientation;

	public boolean isMusicalOnPhone()
	{
		return isMusicalOnPhone;
	}
	public void setMusicalOnPhone(boolean isMusicalOnPhone)
	{
		this.isMusicalOnPhone = isMusicalOnPhone;
	}
	public int getScreenResolution()
	{
		return screenResolution;
	}
	public void setScreenResolution(int screenResolution)
	{
		this.screenResolution = screenResolution;
	}
	public int getMusicalNumStrings()
	{
		return musicalNumStrings;
	}
	public void setMusicalNumStrings(int musicalNumStrings)
	{
		this.musicalNumStrings = musicalNumStrings;
	}
	public boolean isMusicalScoreOn()
	{
		return isMusicalScoreOn;
	}
	public void setMusicalScoreOn(boolean isMusicalScoreOn)
	{
		this.isMusicalScoreOn = isMusicalScoreOn;
	}
	public boolean isTablatureOn()
	{
		return isTablatureOn;
	}
	public void setTablatureOn(boolean isTablatureOn)
	{
		this.isTablatureOn = isTablatureOn;
	}
	public int getTablatureNumStrings()
	{
		return tablatureNumStrings;
	}
	public void setTablatureNumStrings(int tablatureNumStrings)
	{
		this.tablatureNumStrings = tablatureNumStrings;
	}
	public void setGpVersion(int gpVersion)
	{
		this.gpVersion = gpVersion;
	}
	public LinkedList<GpBeatVo> getLinkedBeats()
	{
		return linkedBeats;
	}
	public void setLinkedBeats(LinkedList<GpBeatVo> linkedBeats)
	{
		this.linkedBeats = linkedBeats;
	}
	public ArrayList<GpSpanningPointVo> getEffectsPoints()
	{
		return effectsPoints;
	}
	public void setEffectsPoints(ArrayList<GpSpanningPointVo> effectsPoints)
	{
		this.effectsPoints = effectsPoints;
	}
	public boolean isLyricTrack()
	{
		return isLyricTrack;
	}
	public void setLyricTrack(boolean isLyricTrack)
	{
		this.isLyricTrack = isLyricTrack;
	}
	public int getOrientation()
	{
		return orientation;
	}
	public void setOrientation(int orientation)
	{
		this.orientation = orientation;
	}
}

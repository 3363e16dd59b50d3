/*
 * Lazily created singleton of stateless rendering helpers. It maps time-signature digits to
 * drawable ids and answers questions about which notes of a beat carry hammer-on, let-ring,
 * palm-mute, vibrato or slide effects. It also filters spanning effect points by measure, logs
 * spans for debugging, and converts raw slide bytes into flag values.
 */
package com.elnomex.guitartabs.util;

import android.util.Log;

import com.elnomex.guitartabs.R;
import com.elnomex.guitartabs.vo.GpBeatVo;
import com.elnomex.guitartabs.vo.GpNoteEffectsDataVo;
import com.elnomex.guitartabs.vo.GpNoteVo;
import com.elnomex.guitartabs.vo.GpSpanningPointVo;
import com.elnomex.guitartabs.vo.GpTrackHeaderVo;

import java.util.ArrayList;

public class RenderUtils
{
    private static RenderUtils instance = null;
    
    public static RenderUtils getInstance()
    {
        // Created on first call and reused afterwards; there is no locking.
        if(instance==null)
        {
            instance = new RenderUtils();
        }
        return instance;
    }
    
    /**
     * Covers digits 1 to 9 only; any other value, including 0, returns 0.
     */
    public int getTimeSignatureDrawable(int digit)
    {
    	int ret = 0;
    	if(digit == 1)
    	{
    		ret =R.drawable.time_signature_1;
    	}
    	else if(digit == 2)
    	{
    		ret =R.drawable.time_signature_2;
    	}
    	else if(digit == 3)
    	{
    		ret =R.drawable.time_signature_3;
    	}
    	else if(digit == 4)
    	{
    		ret =R.drawable.time_signature_4;
    	}
    	else if(digit == 5)
    	{
    		ret =R.drawable.time_signature_5;
    	}
    	else if(digit == 6)
    	{
    		ret =R.drawable.time_signature_6;
    	}
    	else if(digit == 7)
    	{
    		ret =R.drawable.time_signature_7;
    	}
    	else if(digit == 8)
    	{
    		ret =R.drawable.time_signature_8;
    	}
    	else if(digit == 9)
    	{
    		ret =R.drawable.time_signature_9;
    	}
		return ret;
    }
    /**
     * Unlike the normal set, the thin set also covers 0; other values return 0.
     */
    public int getThinTimeSignatureDrawable(int digit)
    {
    	int ret = 0;
    	if(digit == 0)
    	{
    		ret =R.drawable.time_signature_0_thin;
    	}
    	else if(digit == 1)
    	{
    		ret =R.drawable.time_signature_1_thin;
    	}
    	else if(digit == 2)
    	{
    		ret =R.drawable.time_signature_2_thin;
    	}
    	else if(digit == 3)
    	{
    		ret =R.drawable.time_signature_3_thin;
    	}
    	else if(digit == 4)
    	{
    		ret =R.drawable.time_signature_4_thin;
    	}
    	else if(digit == 5)
    	{
    		ret =R.drawable.time_signature_5_thin;
    	}
    	else if(digit == 6)
    	{
    		ret =R.drawable.time_signature_6_thin;
    	}
    	else if(digit == 7)
    	{
    		ret =R.drawable.time_signature_7_thin;
    	}
    	else if(digit == 8)
    	{
    		ret =R.drawable.time_signature_8_thin;
    	}
    	else if(digit == 9)
    	{
    		ret =R.drawable.time_signature_9_thin;
    	}
		return ret;
    }

    /**
     * True if any note in the beat, on any string, has a hammer-on or pull-off. The whole beat is
     * scanned with no early exit.
     */
    public boolean hasHammerInPrevBeat(GpBeatVo beat)
    {
    	boolean ret = false;
    	for(GpNoteVo note : beat.getNotes())
    	{
    		if(note.getNoteEffectsData() != null)
    		{
    			GpNoteEffectsDataVo effects = note.getNoteEffectsData();
    			if(effects.isHasHammerOnPullOff())
    			{
    				ret = true;
    			}	
    		}
    		
    	}
    	return ret;
    }
    
    /***
     * 
     * @param beat
     * @param string - index of the note to check
     * @param effect - 1 - hammer on pull off, 5 - let ring, 6 - palm mute, 7 - left handed vibrato
     * @return
     */
    public boolean hasEffectInBeatNote(GpBeatVo beat, int string, int effect)
    {
    	// Returns on the first note on the given string whose effect flag is set. Effect codes
    	// other than 1, 5, 6 and 7 never match, and notes without effects data are skipped.
    	for(GpNoteVo note : beat.getNotes())
    	{
    		if(note.getStringIndex() != string)
    		{
    			continue;
    		}
    		if(note.getNoteEffectsData() != null)
    		{
    			GpNoteEffectsDataVo ne = note.getNoteEffectsData();
    			if(ne == null)
    				continue;
    			switch(effect){
					case 1:
					{
		    			if(ne.isHasHammerOnPullOff())
	        			{
	        				return true;
	        			}
	        			break;
					}
					case 5:
					{
		    			if(ne.isHasLetRing())
	        			{
	        				return true;
	        			}
	        			break;
					}
					case 6:
					{
		    			if(ne.isHasPalmMute())
	        			{
	        				return true;
	        			}
	        			break;
					}
					case 7:
					{
		    			if(ne.isHasLeftHandedVibrato())
	        			{
	        				return true;
	        			}
	        			break;
					}
	    		}
    		}
    	}
    	return false;
    }
    

    
    /***
     * Checks if note on string x the end of a hammer on pull off
     * @param beat
     * @param string - index of the note to check
     * @param effect - 1 - hammer on pull off
     * @return
     */
    public boolean hasHammerInBeatNote(GpBeatVo beat, int string, int effect)
    {
    	for(GpNoteVo note : beat.getNotes())
    	{
    		if(note.getStringIndex() != string)
    		{
    			continue;
    		}
    		if(note.getNoteEffectsData() != null)
    		{
    			GpNoteEffectsDataVo ne = note.getNoteEffectsData();
    			if(ne == null)
    				continue;
    			// Only effect 1 is handled. The first note on the string that has effects data
    			// decides the result: true unless it is tied to the next note. The hammer flag
    			// itself is not read.
    			if(effect == 1)
				{
	    			return !note.isNextNoteTie();
    			}
    		}
    	}
    	return false;
    }
    
    public boolean hasEffectInBeat(GpBeatVo beat, int effect)
    {
    	for(GpNoteVo note : beat.getNotes())
    	{
    		if(note.getNoteEffectsData() != null)
    		{
    			GpNoteEffectsDataVo ne = note.getNoteEffectsData();
    			if(ne == null)
    				continue;
				// Any string counts; codes 5, 6 and 7 are recognized, while 1 is not, so it always
				// yields false.
				switch(effect){
					case 5:
					{
		    			if(ne.isHasLetRing())
	        			{
	        				return true;
	        			}
	        			break;
					}
					case 6:
					{
		    			if(ne.isHasPalmMute())
	        			{
	        				return true;
	        			}
	        			break;
					}
					case 7:
					{
		    			if(ne.isHasLeftHandedVibrato())
	        			{
	        				return true;
	        			}
	        			break;
					}
				}   			
    		}
    	}
    	return false;
    }

    /***
     * @param beat
     * @param string - index of the note to check
     * @return (-1 - none, 1 - shift slide, 2 - legato slide)
     */
    public int getSlideTypeInBeatNote(GpBeatVo beat, int string)
    {
    	for(GpNoteVo note : beat.getNotes())
    	{
    		if(note.getStringIndex() != string)
    		{
    			continue;
    		}
    		if(note.getNoteEffectsData() != null)
    		{
    			GpNoteEffectsDataVo ne = note.getNoteEffectsData();
    			if(ne == null)
    				continue;
    			// Only slide types 1 and 2 are returned; other nonzero values are passed over and
    			// the search continues to later notes.
    			if(ne.getSlideType() != 0)
    			{
    				if(ne.getSlideType() == 2 || ne.getSlideType() == 1)
	    			{
    					return ne.getSlideType();
	    			}
    			}
    		}
    	}
    	return -1;
    }

    public ArrayList<GpSpanningPointVo> getEffects(int measureIndex, ArrayList<GpSpanningPointVo> list) 
    {
        ArrayList<GpSpanningPointVo> ret = new ArrayList<GpSpanningPointVo>();
		if(list != null && list.size() > 0)
		{
			for(int i = 0; i < list.size(); i++)
			{
				GpSpanningPointVo point = list.get(i);
				// The range is inclusive at both ends: a point spanning measures 2 to 4 is
				// returned for 2, 3 and 4. A null or empty list gives a new empty list.
				if(point.getMeasureStart() <= measureIndex && point.getMeasureEnd() >= measureIndex)
				{
					ret.add(point);
				}
			}
		}
		return ret;
	}
    public void printSpan(ArrayList<GpSpanningPointVo> list)
    {
		for(GpSpanningPointVo point : list)
		{
			// Debug dump of every span under log tag "SP".
			Log.i("SP", "E " + point.getEffectsType() + " : " + "t "+point.getTrack() + " > " + "m("+point.getMeasureStart()+"-"+point.getMeasureEnd()+") > " + "b "+point.getBeat()+" > " + "s "+point.getStringIndex()+" > " + "f ["+point.getFretNumber()+"] " + "bse ("+point.getBeatStart()+"-"+point.getBeatEnd()+")  " + "w: " + point.getSpanWidth());
		}
    }
    public void printSpanEffect(ArrayList<GpSpanningPointVo> list, int effect)
    {
		for(GpSpanningPointVo point : list)
		{
			if(point.getEffectsType() == effect)
			{
				// Like printSpan, but logs only points of one effect type, adding the slide type.
				Log.i("SP", point.getEffectsType() + " : " + point.getTrack() + " > (" +point.getMeasureStart()+"-"+point.getMeasureEnd()+") > " + point.getBeat() + " > " + point.getStringIndex() + " > [" + point.getFretNumber() + "] " + "(" + point.getBeatStart() + "-" + point.getBeatEnd() + ") " + " w: " + point.getSpanWidth()+" slide: " + point.getSlideType());
			}
		}
    	
    }
    
 /**
     * 
     * @param gpVersion - number of guitar pro to read
     * @param slideType - byte value to convert to slide type for purposes of drawing the sliding
     * @return - the converted slide type flag (0 if the version isn't 4 or the value is unknown)
     */
    public int getSlideType(int gpVersion, int slideType) {
    	int ret = 0;
    	if(gpVersion == 4)
    	{
    		// Values 1 to 4 become single bit flags 1, 2, 4 and 8, so raw 3 maps to 4, while -1
    		// and -2 map to 16 and 32. Any other value stays 0.
    		switch(slideType)
    		{
    			case -2:
    			{
    				ret = 32;
    				break;
    			}
    			case -1:
    			{
    				ret = 16;
    				break;
    			}
    			case 0:
    			{
    				ret = 0;
    				break;
    			}
    			case 1:
    			{
    				ret = 1;
    				break;
    			}
    			case 2:
    			{
    				ret = 2;
    				break;
    			}
    			case 3:
    			{
    				ret = 4;
    				break;
    			}
    			case 4:
    			{
    				ret = 8;
    				break;
    			}
    		}
    	}
		return ret;
	}

	public int getTrackType(GpTrackHeaderVo gpTrackHeaderVo) {
		// track type detection is not implemented, always 0
		return 0;
	}
}

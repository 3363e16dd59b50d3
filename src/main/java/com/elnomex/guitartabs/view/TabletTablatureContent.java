/*
 * Paints highlight marks for the beat of a stored HighlightView: fret marks on the tablature and
 * note heads on the score, each only when that view is visible and the matching display is on.
 * renderHighlight stores the view and clear sets a flag; both invalidate so onDraw repaints from
 * that state.
 */
package com.elnomex.guitartabs.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.elnomex.guitartabs.vo.GpBeatVo;
import com.elnomex.guitartabs.vo.GpMusicalNoteVo;
import com.elnomex.guitartabs.vo.GpNoteVo;

public class TabletTablatureContent extends RelativeLayout
{

	/**
	 * Set by clear and reset by renderHighlight; while true onDraw paints nothing beyond the
	 * layout itself.
	 */
	private boolean clear;
	private HighlightView curFretHighlightView;

	public TabletTablatureContent(Context context)
	{
		super(context);
	}

	public TabletTablatureContent(Context context, AttributeSet attr)
	{
		super(context, attr);
	}

	public TabletTablatureContent(Context context, AttributeSet attr, int defStyle)
	{
		super(context, attr, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		canvas.drawColor(Color.TRANSPARENT);
		if(clear)
	    {
	        return;
	    }
		if(curFretHighlightView != null && curFretHighlightView.getVisibility() == View.VISIBLE)
		{
			GpBeatVo beat = curFretHighlightView.getBeat();
			float nextNoteY;
			if (curFretHighlightView.isTablatureOn() && beat != null)
			{
				// One tablature mark per note of the beat, at its string and fret.
				for (int nc = 0; nc < beat.getNotes().size(); nc++)
				{
					GpNoteVo note = beat.getNotes().get(nc);
					curFretHighlightView.getBasicRenderer().drawHighlightNotes(
							canvas,
							note.getStringIndex(),
							note.getFretNumber(),
							curFretHighlightView.getBeatXOffset(),
							curFretHighlightView.getStringsY(), 
							note.isDead(),
							note.isGhost(),
							curFretHighlightView.getOrientation(),
							curFretHighlightView.getPaint(),
							curFretHighlightView.isRenderHighlight(),
							note.isTied(),
							beat.isStartBeat(),
							note.isTieInSpanningEffects(),
							curFretHighlightView.getScreenResolution(),
							curFretHighlightView.getTopMargin());
				}
			}
			if (curFretHighlightView.isMusicalScoreOn() && beat != null)
			{
				// map the special duration types 254 and 255 to the renderer's codes
				int durationType = beat.getDuration().getType();
				if (durationType == 254)
				{
					durationType = -2;
				}
				if (durationType == 255)
				{
					durationType = -1;
				}
				GpMusicalNoteVo equivalentNote;
				GpMusicalNoteVo note;
				for (int nc = 0; nc < beat.getNotes().size(); nc++)
				{
					// nextNoteY holds the next note's position, or Float.MIN_VALUE as a sentinel
					// when there is no next note or it is null.
					if (nc + 1 < beat.getNotes().size())
					{
						GpMusicalNoteVo nNote = beat.getMusicalNotes().get(nc + 1);
						if (nNote != null)
						{
							nextNoteY = beat.getMusicalNotes().get(nc + 1).getRealPos();
						} else
						{
							nextNoteY = Float.MIN_VALUE;
						}
					} else
					{
						nextNoteY = Float.MIN_VALUE;
					}
					note = beat.getMusicalNotes().get(nc);
					equivalentNote = note != null ? note.getEquivalentNote() : null;
					boolean nearNextNote;
					// When the measure uses flats, the equivalent note is drawn instead of the
					// note itself.
					if (curFretHighlightView.isMeasureUsesFlats())
					{
						note = equivalentNote;
					}
					// Example: next at 5.0 and this at 4.5 gives 0.5, within 1, so nearNextNote is
					// true.
					if (note != null && nextNoteY - note.getRealPos() <= 1)
					{
						nearNextNote = true;
					} else
					{
						nearNextNote = false;
					}
					// Float.MIN_VALUE minus a positive position is below 1, so the sentinel must
					// override the test above.
					if (nextNoteY == Float.MIN_VALUE)
					{
						nearNextNote = false;
					}
					if (note != null)
					{
						curFretHighlightView.getBasicRenderer().drawMusicalNoteHighlight(
								getContext(),
								canvas,
								note.getRealPos(),
								curFretHighlightView.getStringOffset(),
								curFretHighlightView.getBeatXOffset(),
								curFretHighlightView.getMusicalStringY(),
								curFretHighlightView.getPaint(),
								curFretHighlightView.getOrientation(),
								curFretHighlightView.getScreenResolution(),
								durationType,
								nearNextNote,
								curFretHighlightView.getPaint().getColor(),
								curFretHighlightView.getyMusicalTopMargin());
					}
				}
			}

		}
	}
	
	/**
	 * Stores the view whose beat is highlighted on the next draw and schedules that draw.
	 */
	public void renderHighlight(HighlightView fretHView)
	{
		clear = false;
		curFretHighlightView  = fretHView;
		invalidate();
	}
	
	/**
	 * Hides any highlight on the next draw while keeping the stored view.
	 */
	public void clear()
	{
	    clear = true;
		invalidate();
	}
}

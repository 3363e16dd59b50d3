/*
 * Keeps an ordered list of track states for one sequencer, where the last track is always marked
 * as the metronome, plus a cached flag that tells whether any track is soloed. Each indexed setter
 * and getter checks for an empty list, a negative index and a slot that is past the end or null. A
 * bad index is then ignored, or it reads as false or 0. Solo and mute exclude each other on a
 * track: turning solo on clears that track's mute, and turning mute on clears its solo. The cached
 * flag changes only in checkAnySolo.
 */
package com.elnomex.guitartabs.vo;

import android.util.Log;

import java.util.ArrayList;

public class MidiTrackController {

	private ArrayList<MidiTrackVo> tracks;
	/**
	 * Cached result of the last checkAnySolo. Setting mute does not refresh it.
	 */
	private boolean isAnySolo;
	/**
	 * Only stored and returned here; nothing in this class calls it.
	 */
	private MidiSequencer sequencer;
	
	public MidiTrackController(MidiSequencer theSequencer) {
		this.sequencer = theSequencer;
		this.tracks = new ArrayList<MidiTrackVo>();
		this.isAnySolo = false;
	}
	
	/**
	 * For example, numTracks 3 gives tracks 0 and 1 as normal tracks and track 2 as the metronome.
	 * A value of 0 or less leaves the list empty.
	 */
	public void initialize(int numTracks) {
		/**
		 * clear existing tracks.
		 */
		this.clearTracks();
		
		for (int i = 0; i < numTracks; i++) {
			MidiTrackVo aTrack = new MidiTrackVo();
			/**
			 * last track is always a metronome track.
			 */
			aTrack.setMetronome((i == numTracks - 1));
			Log.i("SoundEngine", System.currentTimeMillis() + " add midi track " + i + " isMetronome " + (i == numTracks - 1));
			/**
			 * add track.
			 */
			this.tracks.add(aTrack);
		}
	}
	
	public boolean isTracksNull() {
		return (this.tracks == null);
	}
	
	public boolean isTracksEmpty() {
		return ((isTracksNull()) ? true : (this.tracks.isEmpty()));
	}
	
	public boolean isTrackInTracksNull(int index) {
		// An index past the end counts as null, so this check also bounds the index from above.
		// With size 3, index 3 gives true. Callers test index >= 0 first, because get would throw
		// on a negative index.
		return (this.tracks.size() > index) ? (this.tracks.get(index) == null) : true;
	}
	
	public void clearTracks() {
		// isTracksEmpty is also true for a null list, so a null list is skipped instead of
		// throwing.
		if (!this.isTracksEmpty()) {
			this.tracks.clear();
		}
	}
	
	/**
	 * When the list is empty or null, the flag is left as it was, not set to false.
	 */
	public void checkAnySolo() {
		if (!this.isTracksEmpty()) {
			this.isAnySolo = false;
			
			for (int i = 0; i < this.tracks.size(); i++) {
				if (!this.isTrackInTracksNull(i)) {
					if (this.tracks.get(i).isSolo()) {
						this.isAnySolo = true;
						break;
					}
				}
			}
		}
	}
	
	public void setSoloOnTrack(int index, boolean shouldSolo) {
		if (!this.isTracksEmpty() && (index >= 0) && !this.isTrackInTracksNull(index)) {
			this.tracks.get(index).setSolo(shouldSolo);
			/**
			 * after assuming the solo check any solo.
			 */
			this.checkAnySolo();
			/**
			 * Check again and disable mute if that should be.
			 */
			if (this.tracks.get(index).isSolo()) {
				// Runs only when solo was just turned on. Clearing solo leaves mute as it is.
				this.tracks.get(index).setMute(false);
			}
		}
	}
	
	public void setMuteOnTrack(int index, boolean shouldMute) {
		if (!this.isTracksEmpty() && (index >= 0) && !this.isTrackInTracksNull(index)) {
			this.tracks.get(index).setMute(shouldMute);
			
			/**
			 * Check again and disable solo if that should be.
			 */
			if (this.tracks.get(index).isMute()) {
				// The any-solo flag is not recomputed here, so it still reflects the last
				// checkAnySolo.
				this.tracks.get(index).setSolo(false);
			}
		}
	}
	
	public void setVolumeOnTrack(int index, long volume) {
		if (!this.isTracksEmpty() && (index >= 0) && !this.isTrackInTracksNull(index)) {
			Log.i("SoundEngine", System.currentTimeMillis()+ " set track " + index + " with volume " + volume);
			this.tracks.get(index).setVolumePct(volume);
		}
	}
	
	public void setMetronomeOnTrack(int index, boolean isMetronome) {
		if (!this.isTracksEmpty() && (index >= 0) && !this.isTrackInTracksNull(index)) {
			this.tracks.get(index).setMetronome(isMetronome);
		}
	}
	
	public long getVolumeOfTrack(int index) {
		// Invalid indices give 0. A new track starts at 7.
		return ((!this.isTracksEmpty() && (index >= 0) && !this.isTrackInTracksNull(index)) ? this.tracks.get(index).getVolumePct() : 0);
	}
	
	public boolean isTrackSolo(int index) {
		return (!this.isTracksEmpty() && (index >= 0) && (this.tracks.size() > 0) && !this.isTrackInTracksNull(index)) ? this.tracks.get(index).isSolo() : false;
	}
	
	public boolean isTrackMute(int index) {
		return (!this.isTracksEmpty() && (index >= 0) && (index < this.tracks.size()) && !this.isTrackInTracksNull(index)) ? this.tracks.get(index).isMute() : false;
	}

	public boolean isTrackMetronome(int index) {
		return (!this.isTracksEmpty() && (index >= 0) && (index < this.tracks.size()) && !this.isTrackInTracksNull(index)) ? this.tracks.get(index).isMetronome() : false;
	}
	
	/**
	 * @return the tracks
	 */
	public ArrayList<MidiTrackVo> getTracks() {
		return this.tracks;
	}
	/**
	 * @param tracks the tracks to set
	 */
	public void setTracks(ArrayList<MidiTrackVo> tracks) {
		this.tracks = tracks;
	}
	/**
	 * @return the isAnySolo
	 */
	public boolean isAnySolo() {
		return this.isAnySolo;
	}
	/**
	 * @param isAnySolo the isAnySolo to set
	 */
	public void setAnySolo(boolean isAnySolo) {
		this.isAnySolo = isAnySolo;
	}

	/**
	 * @return the sequencer
	 */
	public MidiSequencer getSequencer() {
		return this.sequencer;
	}

	/**
	 * @param sequencer the sequencer to set
	 */
	public void setSequencer(MidiSequencer sequencer) {
		this.sequencer = sequencer;
	}
	
}

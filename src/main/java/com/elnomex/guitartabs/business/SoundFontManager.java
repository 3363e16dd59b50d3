/*
 * Lazily created singleton that queues sound-font loads and records the fonts loaded so far. Each
 * load becomes a LoadFontTask submitted to a one-thread executor, so tasks run one at a time in
 * submission order. The list of loaded fonts is filled through addLoadedSoundFont and checked by
 * file name. setAppContext stores the app context for other code to read.
 */
package com.elnomex.guitartabs.business;

import android.util.Log;

import com.elnomex.guitartabs.vo.GpSongVo;
import com.elnomex.guitartabs.vo.GpTrackHeaderVo;
import com.elnomex.guitartabs.vo.GuitarTabsApp;
import com.elnomex.guitartabs.vo.LoadFontTask;
import com.elnomex.guitartabs.vo.SoundFont;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SoundFontManager {

	private GuitarTabsApp appContext;
	private ExecutorService loaderService;
	private static SoundFontManager instance = null;
	/**
	 * Created on the first add, so getLoadedSoundFonts returns null until then.
	 */
	private ArrayList<SoundFont> loadedSoundFonts;
	
	public static SoundFontManager getInstance() {
		if (instance == null) {
			instance = new SoundFontManager();
		}
		return instance;
	}
	
	public void setAppContext(GuitarTabsApp aContext){
		this.appContext = aContext;
	}
	public GuitarTabsApp getAppContext(){
		return appContext;
	}
	
	/**
	 * Empties the list but keeps the same object, so references already handed out see the
	 * clearing.
	 */
	public void resetLoadedSoundFonts(){
		if (loadedSoundFonts != null && !loadedSoundFonts.isEmpty())
			loadedSoundFonts.clear();
	}
	
	private ExecutorService getLoaderService(){
		if (loaderService == null){
			// One thread means font loads never overlap.
			loaderService = Executors.newFixedThreadPool(1);
		}
		return loaderService;
	}
	
	public ArrayList<SoundFont> getLoadedSoundFonts(){
		return loadedSoundFonts;
	}
	
	public void loadDefaultFontForMidiPlayer(){
		LoadFontTask aTask = new LoadFontTask();
		// The default load uses instrument -1 with the percussion flag set.
		aTask.instrument = -1;
		aTask.isPercussion = true;
		loaderService = getLoaderService();
		loaderService.submit(aTask);
	}
	
	public void addLoadedSoundFont(SoundFont aFont){
		if (loadedSoundFonts == null) loadedSoundFonts = new ArrayList<SoundFont>();
		loadedSoundFonts.add(aFont);
	}
	
	public void loadFont(GpSongVo theSong){
		Log.i("DebugPlayback", System.currentTimeMillis() + " START SoundFontManager | loadFont for theSong");
		// Submits one non-percussion task per track that has a MIDI channel. Tracks sharing an
		// instrument each submit their own task.
		if (theSong != null && theSong.getTrackHeaders() != null){
			int trackCount = theSong.getTrackHeaders().size();
			if (trackCount > 0){
				for (int j = 0; j < trackCount;j++){
					GpTrackHeaderVo gpTrack = theSong.getTrackHeaders().get(j);
					if (gpTrack != null && gpTrack.getMidiChannel() != null){
						try {
							loadFont(theSong.getTrackHeaders().get(j).getMidiChannel().getInstrument(), false);
						} catch (Exception e){
							Log.e("DebugPlayback", System.currentTimeMillis() + " ERROR ON submitting LoadFontTask for instrument: " + theSong.getTrackHeaders().get(j).getMidiChannel().getInstrument() + " for track : " + j);
							e.printStackTrace();
						}
					}
				}  
			} 
		}
		Log.i("DebugPlayback", System.currentTimeMillis() + " DONE SoundFontManager | loadFont for theSong");
	}
	
	public void loadFont(int instrument, boolean isPercussion) {
		Log.i("DebugPlayback", System.currentTimeMillis() + " START SoundFontManager | loadFont (int instrument, boolean isPercussion)");
		try {
			Log.i("DebugPlayback", System.currentTimeMillis() + " CREATE LoadFontTask for instrument: " + instrument + " is percussion " + isPercussion);
			LoadFontTask aLoader = new LoadFontTask();
			aLoader.instrument = instrument;
			aLoader.isPercussion = isPercussion;
			loaderService = getLoaderService();
			loaderService.submit(aLoader);
			Log.i("DebugPlayback", System.currentTimeMillis() + " DONE SUBMIT of LoadFontTask for instrument: " + instrument + " is percussion " + isPercussion);
		} catch (Exception e){
			Log.e("SoundEngine", System.currentTimeMillis() + " ERROR ON loadFont instrument " +  instrument + " is percussion " + isPercussion);
			e.printStackTrace();
		}
		Log.i("DebugPlayback", System.currentTimeMillis() + " DONE SoundFontManager | loadFont (int instrument, boolean isPercussion)");
	}

	/**
	 * Matches by file name, ignoring case, so the same file loaded under different cases counts as
	 * one. An empty or missing list gives false.
	 */
	public boolean isSoundFontAlreadyLoaded(SoundFont aFont){
		if (loadedSoundFonts != null && loadedSoundFonts.size() > 0){
			for (SoundFont font : loadedSoundFonts){
				if (font.getFilename().equalsIgnoreCase(aFont.getFilename()))
					return true;
			}
		}
		return false;
	}

}

/*
 * Lazily created singleton that returns a fixed song description, with title, genre, difficulty,
 * file format and file name set and no artist. The instance is not guarded by synchronization.
 */
package com.elnomex.guitartabs.business;

import android.util.Log;

import com.elnomex.guitartabs.vo.TabBrowserListItemVo;

public class SongInfoService {

	private static SongInfoService instance = null;

	protected SongInfoService() {
	}

	public static SongInfoService getInstance() {
		if (instance == null) {
			instance = new SongInfoService();
		}
		return instance;
	}

	public TabBrowserListItemVo getDummyTabInfo(){
		TabBrowserListItemVo model = null;
		try{
			model = new TabBrowserListItemVo();
			model.setSongTitle("Aura Lee (Beginner)");
			model.setSongArtist(null);
			model.setSongGenre("Modern Classic");
			model.setSongDifficulty("1");
			model.setSongFileformat("FICHIER GUITAR PRO v5.10");
			model.setSongFilename("aura-lee.gp5");
			model.setSongGenre("Modern Classic");
		} catch(Exception e ){
			e.printStackTrace();
			Log.e("GTA", "Error in getting song info view model");
		}
		return model;
	}

	public boolean updateSongInfo(){
		return false;
	}

}

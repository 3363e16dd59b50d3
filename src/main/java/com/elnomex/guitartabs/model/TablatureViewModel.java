/*
 * Holds the song value object for the tablature view through a getter and setter; it is null until
 * set.
 */
package com.elnomex.guitartabs.model;

import com.elnomex.guitartabs.vo.GpSongVo;

public class TablatureViewModel {
	
	private GpSongVo gpSong;

	public GpSongVo getGpSong() {
		return gpSong;
	}

	public void setGpSong(GpSongVo gpSong) {
		this.gpSong = gpSong;
	}

}

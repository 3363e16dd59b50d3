package com.elnomex.guitartabs.util;

/**
 * The bitmap cache for cover art, keyed by the text of the cover id. It is shared by the loader
 * threads and the UI thread.
 */
public class CoverArtCache extends MemoryCache {

	/**
	 * Drops every cover.
	 */
	public void clear() {
		cache.clear();
	}
}

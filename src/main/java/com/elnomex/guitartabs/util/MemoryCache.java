package com.elnomex.guitartabs.util;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * In-memory cache of bitmaps by key, used for the song preview images. Bitmaps are held softly,
 * so the system may reclaim them when memory runs low; a reclaimed entry reads as a miss.
 */
public class MemoryCache {

	protected Map<String, SoftReference<Bitmap>> cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

	/**
	 * @return the bitmap stored under the key, or null when there is none
	 */
	public Bitmap get(String id) {
		SoftReference<Bitmap> ref = cache.get(id);
		if (ref == null) {
			return null;
		}
		return ref.get();
	}

	/**
	 * Stores the bitmap under the key, replacing any earlier one.
	 */
	public void put(String id, Bitmap bitmap) {
		cache.put(id, new SoftReference<Bitmap>(bitmap));
	}
}

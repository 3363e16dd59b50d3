/*
 * Static helper that recycles the bitmaps behind drawables to release their pixel memory; the
 * private constructor prevents instances.
 */
package com.elnomex.guitartabs.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class ResourcesUtil
{
	private ResourcesUtil()
	{}
	
	/**
	 * Recycles the bitmaps of the given drawables
	 * @param d
	 */
	public static void freeUpResources(Drawable ...d)
	{
		for (Drawable drawable : d)
		{
			if(drawable != null)
			{
				try
				{
					// A drawable that is not a BitmapDrawable throws here; the exception is
					// printed and the loop moves on to the next drawable.
					Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
					bitmap.recycle();
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

	}
}

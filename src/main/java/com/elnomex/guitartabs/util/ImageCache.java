package com.elnomex.guitartabs.util;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * ImageCache to maintain a cache of bitmaps.
 * <p>
 * Retrieve the image from the cache by key then block or measure number, empty the image cache.
 * </p>
 */
public class ImageCache extends HashMap<String, ImageCacheObject> {

    /**
     * Serial version
     */
    private static final long serialVersionUID = 1L;

    /**
     * Add an image to the cache.
     *
     * @param filename File name of the image to be used as the key.
     * @param image    Bitmap to be added to the cache.
     */
    public void addImage(final String filename, final Bitmap image) {
        // Every method locks on the map itself, because loader threads add entries while other
        // threads read and empty it.
        synchronized (this) {

            // The first bitmap stored under a key wins. A later bitmap for the same filename is
            // neither stored nor recycled here.
            if (!containsKey(filename)) {
                Log.i("ICM", "ImageCache > addImage adding " + filename);

                put(filename, new ImageCacheObject(image, filename));
            } else {
                Log.i("ICM", "ImageCache > addImage already have " + filename);
            }
        }
    }

    /**
     * Is the image existing.
     *
     * @param filename File name of the image to be used as the key.
     * @return True if it exists otherwise false.
     */
    public boolean isImageExistingByKey(final String filename) {
        synchronized (this) {

            boolean isExisting = false;
            if (containsKey(filename)) {
                isExisting = true;
            } else {
                isExisting = false;
            }

            return isExisting;
        }
    }

    /**
     * Retrieve the image using the block/measure number
     *
     * @param filename File name of the image to be used as the key
     * @return Bitmap for the respective block/measure number
     */
    public Bitmap getImage(final String filename) {
        synchronized (this) {

            Bitmap result = null;
            if (size() > 0) {
                Log.i("ICM", "ImageCache > getImage > imagecache size > 0");
                // A missing key gives null, and so does an entry whose bitmap is null.
                ImageCacheObject obj = this.get(filename);

                if (obj == null) {
                    Log.i("ICM", "ImageCache > getImage > imagecache size > 0 object null.");
                    result = null;
                } else {
                    Log.i("ICM", "ImageCache > getImage > imagecache size > 0 object found " + obj.getName());
                    if (obj.getBitmap() == null) {
                        Log.i("ICM", "ImageCache > getImage > imagecache size > 0 object found " + obj.getName() + " bitmap NULL!");
                    } else {
                        Log.i("ICM", "ImageCache > getImage > imagecache size > 0 object found " + obj.getName() + " bitmap FOUND!");
                    }
                    result = obj.getBitmap();
                }


            } else {
                Log.i("ICM", "ImageCache > getImage > imagecache is null.");
                result = null;
            }

            return result;
        }
    }

    /**
     * Empty the image cache.
     */
    public void empty(ArrayList<String> filenames) {
        // This form keeps only entries whose name is listed in filenames, so filenames must be
        // non-null whenever the cache is non-empty.
        empty(true, filenames);
    }

    /**
     * Empty the image cache.
     */
    public void empty(boolean checkAgainst, ArrayList<String> filenames) {
        synchronized (this) {

            if (size() > 0) {
                try {
                    if (checkAgainst) {
                        String blockName;

                        ArrayList<String> removeKeys = new ArrayList<String>();

                        // Keys are collected and removed after the loop, because removing from the
                        // map while iterating entrySet would throw
                        // ConcurrentModificationException.
                        Iterator it = this.entrySet().iterator();
                        while (it.hasNext()) {
                            @SuppressWarnings("unchecked")
                            Map.Entry<String, ImageCacheObject> pairs = (Map.Entry) it.next();

                            ImageCacheObject obj = pairs.getValue();

                            blockName = obj.getName();

                            // Membership is checked by the stored object's name, which addImage
                            // sets equal to its key.
                            if (!filenames.contains(blockName)) {
                                Log.v("ICM", "ImageCache > empty > check if contains : " + blockName + " is no longer needed.");
                                if (obj.bm != null) {
                                    // Dropped bitmaps are recycled, so a caller still holding one
                                    // from getImage must not draw it afterwards.
                                    obj.bm.recycle();
                                }
                                obj.bm = null;
                                pairs.setValue(null);
                                removeKeys.add(pairs.getKey());

                            } else {
                                Log.v("ICM", "ImageCache > empty > check if contains : " + blockName + " is still longer needed.");
                            }

                        }

                        for (int i = 0; i < removeKeys.size(); i++) {
                            this.remove(removeKeys.get(i));
                        }

                    } else {
                        Log.v("ICM", "ImageCache > empty > clear cache!");
                        // Entries are removed without recycling their bitmaps, and filenames is
                        // not read on this path, so it may be null.
                        clear();
                    }
                } catch (Exception e) {
                    // Exceptions are logged and swallowed, so a failure part-way leaves the cache
                    // partly emptied.
                    Log.v("ICM", "ImageCache > Exception in function empty()" + e.getMessage());
                    e.printStackTrace();
                }

            }
        }
    }

}

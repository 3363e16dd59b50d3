/*
 * Renders per-measure tablature and musical-score block bitmaps off the UI thread and stores them
 * in an ImageCache keyed by a "T_" or "M_" prefix plus the measure index.
 * getImageCacheWithStartToEndMeasure finds which keys in a measure range are missing, wraps each
 * as a BitmapToLoad carrying its size and render data from the app object, and submits the batch
 * as one BitmapsLoader task to a fixed thread pool. The loader draws each block through a canvas
 * class and adds it to the shared cache, whose methods synchronize on the cache itself. emptyCache
 * either clears everything or keeps only named keys.
 */
package com.elnomex.guitartabs.util;

import android.graphics.Bitmap;
import android.util.Log;

import com.elnomex.guitartabs.view.MusicalScoreBlockCanvas;
import com.elnomex.guitartabs.view.MusicalScoreData;
import com.elnomex.guitartabs.view.TablatureBlockCanvas;
import com.elnomex.guitartabs.view.TablatureData;
import com.elnomex.guitartabs.vo.GuitarTabsApp;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageCacheManager {

    ImageCache imageCache = new ImageCache();

    private GuitarTabsApp cxt;

    ExecutorService executorService;

    public ImageCacheManager(GuitarTabsApp cxt) {

        Log.i("ICM", "ImageCacheManager Instance!");

        this.imageCache = new ImageCache();
        this.cxt = cxt;
        // Separate batches may run at once on the pool; if two batches render the same key,
        // addImage keeps whichever finishes first and the later bitmap is not stored.
        executorService = Executors.newFixedThreadPool(Constants.FIXED_THREAD_POOL_SIZE);

    }

    /**
     * The range is half-open: start 4 and end 8 queue measures 4, 5, 6 and 7, and with both flags
     * set each missing measure yields an "M_" job before its "T_" job. If start is not below end,
     * an empty batch is still submitted.
     */
    public void getImageCacheWithStartToEndMeasure(int startMeasureNumber, int endMeasureNumber, boolean isTablatureDisplayed, boolean isMusicalScoreDisplayed, GuitarTabsApp cxt) {

        ArrayList<BitmapToLoad> bitmapsToLoad = new ArrayList<BitmapToLoad>();

        String distKey = "T_";

        // Queue every block that is not cached yet for the background loader.
        for (int i = startMeasureNumber; i < endMeasureNumber; i++) {

            if (true == isMusicalScoreDisplayed) {

                distKey = "M_";
                if (imageCache.isImageExistingByKey(distKey + i)) {
                    Log.i("ICM", "getImageCacheWithStartToEndMeasure >  TYPE " + distKey + "( " + startMeasureNumber + " - " + endMeasureNumber + " ) ALREADY EXISTS");



                } else {

                    Log.i("ICM", "getImageCacheWithStartToEndMeasure >  TYPE " + distKey + "( " + startMeasureNumber + " - " + endMeasureNumber + " ) ADD TO QUEUE");

                    // The passed context replaces the stored one, which the render methods later
                    // read for track data.
                    this.cxt = cxt;

                    // Widths and render data are looked up by measure index, so those lists need
                    // an entry for every measure in the range; score blocks use the fixed
                    // MEASURE_HEIGHT.
                    BitmapToLoad b = new BitmapToLoad(distKey + i, i, false, cxt.getBlockWidths().get(i), Constants.MEASURE_HEIGHT, (ArrayList) cxt.getMusicalScoreRenderData().get(i), null);

                    bitmapsToLoad.add(b);


                }


            }


            if (true == isTablatureDisplayed) {

                distKey = "T_";

                if (imageCache.isImageExistingByKey(distKey + i)) {
                    Log.i("ICM", "getImageCacheWithStartToEndMeasure >  TYPE " + distKey + "( " + startMeasureNumber + " - " + endMeasureNumber + " ) ALREADY EXISTS");

                } else {

                    Log.i("ICM", "getImageCacheWithStartToEndMeasure >  TYPE " + distKey + "( " + startMeasureNumber + " - " + endMeasureNumber + " ) ADD TO QUEUE");
                    this.cxt = cxt;

                    // Tablature blocks take their height from the app's getMusicalScoreHeight
                    // rather than the constant used for score blocks.
                    BitmapToLoad b = new BitmapToLoad(distKey + i, i, true, cxt.getBlockWidths().get(i), cxt.getMusicalScoreHeight(), null, (ArrayList) cxt.getTablatureRenderData().get(i));
                    bitmapsToLoad.add(b);



                }
            }


        }


        // Submission returns at once, so getImage on these keys may return null until the loader
        // has added them.
        queuePrepareBitmapsToLoad(bitmapsToLoad);


    }


    /**
     * One render job; only the data list matching isTablature is set from the caller, the other
     * stays a new empty list.
     */
    private class BitmapToLoad {

        public ArrayList<MusicalScoreData> msd;
        public ArrayList<TablatureData> td;
        public String filename;
        public int number = 0;
        public boolean isTablature = false;
        public Bitmap bitmap;
        public int width;
        public int height;

        public BitmapToLoad(String filename, int number, boolean isTablature, int width, int height, ArrayList<MusicalScoreData> msd, ArrayList<TablatureData> td) {

            this.isTablature = isTablature;

            //clean
            this.msd = new ArrayList<MusicalScoreData>();
            this.td = new ArrayList<TablatureData>();

            if (isTablature) {

                this.td = td;


            } else {

                this.msd = msd;
            }

            this.number = number;
            this.filename = filename;

            if (bitmap != null) {
                bitmap.recycle();
            }
            bitmap = null;
            this.width = width;
            this.height = height;
        }

        public void emptyBitmapToLoad() {
            number = 0;
            isTablature = false;
            if (bitmap != null) {
                bitmap.recycle();
            }
            bitmap = null;
            width = 0;
            height = 0;

            if (msd != null) {
                if (!msd.isEmpty()) {

                    msd.clear();

                }
                msd = null;
            }

            if (td != null) {
                if (!td.isEmpty()) {

                    td.clear();

                }
                td = null;
            }

        }

    }

    private void queuePrepareBitmapsToLoad(ArrayList<BitmapToLoad> arrayList) {

        Log.i("ICM", "queuePrepareBitmaps > " + arrayList.size());

        executorService.submit(new BitmapsLoader(arrayList));

    }


    public void emptyCache() {

        Log.i("ICM", "BitmapLoader > Empty Image Cache");

        // With false the cache is cleared outright and the filename list is never read, so null is
        // accepted.
        imageCache.empty(false, null);

    }

    public void emptyCache(ArrayList<String> newBlocksFilenames) {

        Log.i("ICM", "BitmapLoader > check data on Image Cache");

        // Removes and recycles every cached bitmap whose name is absent from the given list;
        // entries named in it survive.
        imageCache.empty(newBlocksFilenames);

    }


    public Bitmap createNewTablatureBitmap(String filename, int number, boolean isTablature, int width, int height, ArrayList<TablatureData> data) {

        Log.i("ICM", "BitmapLoader > CcreateNewBitmap " + filename);

        // ARGB_8888 uses four bytes per pixel, so a 300 by 200 block takes 240,000 bytes; Android
        // rejects a width or height of zero.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        TablatureBlockCanvas bCanvas = new TablatureBlockCanvas(this.cxt, bitmap);

        // The canvas draws into the bitmap passed to it, so the returned bitmap already holds the
        // rendered block.
        bCanvas.drawCanvas(cxt.getTrackRenderData(), data);

        return bitmap;

    }

    public Bitmap createNewMusicalBitmap(String filename, int number, boolean isTablature, int width, int height, ArrayList<MusicalScoreData> data) {

        Log.i("ICM", "BitmapLoader > CcreateNewBitmap " + filename);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        MusicalScoreBlockCanvas bCanvas = new MusicalScoreBlockCanvas(this.cxt, bitmap);

        bCanvas.drawCanvas(cxt.getTrackRenderData(), data);

        return bitmap;

    }


    /**
     * Renders its batch one job after another on a single pool thread, adding each bitmap as soon
     * as it is drawn.
     */
    class BitmapsLoader implements Runnable {

        ArrayList<BitmapToLoad> bitmapsToLoad;

        BitmapsLoader(ArrayList<BitmapToLoad> bitmapsArr) {
            this.bitmapsToLoad = bitmapsArr;
        }

        public void run() {

            Log.i("ICM", "BitmapLoader > run() for " + bitmapsToLoad.size());

            for (int i = 0; i < bitmapsToLoad.size(); i++) {


                Log.i("ICM", "BitmapLoader > run createNewBitmap: " + bitmapsToLoad.get(i).filename);


                // The flag picks both the canvas type and which data list is passed.
                if (bitmapsToLoad.get(i).isTablature) {

                    Bitmap bmp = createNewTablatureBitmap(bitmapsToLoad.get(i).filename, bitmapsToLoad.get(i).number, bitmapsToLoad.get(i).isTablature,bitmapsToLoad.get(i).width, bitmapsToLoad.get(i).height, bitmapsToLoad.get(i).td);

                    imageCache.addImage(bitmapsToLoad.get(i).filename, bmp);

                } else {

                    Bitmap bmp = createNewMusicalBitmap(bitmapsToLoad.get(i).filename, bitmapsToLoad.get(i).number, bitmapsToLoad.get(i).isTablature, bitmapsToLoad.get(i).width, bitmapsToLoad.get(i).height, bitmapsToLoad.get(i).msd);

                    imageCache.addImage(bitmapsToLoad.get(i).filename, bmp);

                }


            }


        }

    }


}

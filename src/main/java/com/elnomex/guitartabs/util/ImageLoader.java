/*
 * Loads cover-art thumbnails into ImageViews without blocking the caller. DisplayImage records
 * which cover id each view should show, serves a cached bitmap at once, or shows an hourglass stub
 * and queues a PhotosLoader on a pool of six threads. The worker fetches the cover over HTTP,
 * parses the XML reply with CoverArtXmlHandler, downsamples the bytes to about
 * dynamicRequiredSize, and stores the bitmap in memoryCache. It then posts a BitmapDisplayer to
 * the UI thread through the view's Activity. Before drawing, the displayer checks imageViews, so a
 * view recycled for another cover is not overwritten with a stale image.
 */
package com.elnomex.guitartabs.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.elnomex.guitartabs.R;
import com.elnomex.guitartabs.vo.CoverArtVo;
import com.elnomex.guitartabs.vo.GuitarTabsApp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ImageLoader {

	/**
	 * Maps each view to the cover id it last asked for. Weak keys let discarded views be
	 * collected, and the synchronized wrapper serializes access from different threads.
	 */
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    /**
     * Target edge length in pixels for downsampling, also sent to the server as the size
     * parameter.
     */
    int dynamicRequiredSize = 70;

    CoverArtCache memoryCache = new CoverArtCache();
    final int stub_id = R.drawable.hourglass;
    ExecutorService executorService; 
    
    private GuitarTabsApp cxt;
	 
    /***
     * 
     * @param cxt - application context
     * @param newSize - size of the image to be retrieved from server
     */
    public ImageLoader(GuitarTabsApp cxt, int newSize){
        this.cxt = cxt;
        dynamicRequiredSize = newSize;
        // At most six covers load at once; further requests wait in the pool's queue.
        executorService = Executors.newFixedThreadPool(6);
    }
    
    /***
     * 
     * @param url - unused currently
     * @param imageView - the image view to display the art in
     * @param newCoverId - id of the cover art to display
     */
    public void DisplayImage(String url, ImageView imageView, int newCoverId)
    {
    	// The decimal text of the id is the key for both imageViews and the cache, so every lookup
    	// must build it the same way.
    	String coverIdText = newCoverId+"";
    	// Recorded before any load starts, so a result that arrives later for a different id can
    	// tell that this view was reused.
    	imageViews.put(imageView, coverIdText);
    	Bitmap bitmap = memoryCache.get(coverIdText);
        if(bitmap!=null)
            imageView.setImageBitmap(bitmap);
        else
        {
            queuePhoto(url, imageView, newCoverId);
            // The stub stays visible until BitmapDisplayer replaces it on the UI thread.
            imageView.setImageResource(stub_id);
        }
    }
         
    private void queuePhoto(String url, ImageView imageView, long coverId)
    {
        PhotoToLoad p=new PhotoToLoad(url, imageView, coverId);
        executorService.execute(new PhotosLoader(p));
    }
         
    /**
     * Fetches the cover record and decodes its bytes, or falls back to the bundled default image
     * when the record has none. Any exception is printed and null is returned.
     */
    private Bitmap getBitmap(String url, long coverId) 
    {
    	try {
            Bitmap bitmap = null;
            // A blocking network call; within this class it is reached only from PhotosLoader.run
            // on a pool thread.
            CoverArtVo aCover = retrieveCoverArt(coverId);
            if(aCover.getCoverArt() != null)
            {
                ByteArrayInputStream imageStream = new ByteArrayInputStream(aCover.getCoverArt());	
                bitmap = BitmapFactory.decodeStream(imageStream);	
                bitmap = decodeBytes(aCover.getCoverArt());
            }
            else
            {
            	//default image
            	BitmapFactory.decodeResource(cxt.getResources(), R.drawable.cover_art_default);
            	bitmap = BitmapFactory.decodeResource(cxt.getResources(), R.drawable.cover_art_default);
            }
            	
            return bitmap;
		} 
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
    	
    	return null;
    }
	
	private Bitmap decodeBytes(byte[] coverArt)
	{
		Bitmap bitmap = null;
		try
		{
		    //decode image size
		    BitmapFactory.Options o = new BitmapFactory.Options();
		    // The first pass reads only the dimensions into outWidth and outHeight, without
		    // allocating pixels.
		    o.inJustDecodeBounds = true;

		    BitmapFactory.decodeByteArray(coverArt, 0, coverArt.length, o);
		                
		    //Find the correct scale value. It should be the power of 2.
		    final int REQUIRED_SIZE = dynamicRequiredSize;
		    int width_tmp=o.outWidth, height_tmp=o.outHeight;
		    int scale=1;
		    // Halves until another halving would drop a side below the target. Example with
		    // 500x300 and 70: 250x150 gives scale 2, 125x75 gives scale 4, then 62 is less than
		    // 70, so the loop stops and scale is 4.
		    while(true){
		        if(width_tmp/2<REQUIRED_SIZE || height_tmp/2<REQUIRED_SIZE)
		            break;
		        width_tmp/=2;
		        height_tmp/=2;
		        scale*=2;
		    }
		                
		    //decode with inSampleSize
		    BitmapFactory.Options o2 = new BitmapFactory.Options();
		    // The second pass decodes at 1/scale of each side, keeping the pixel memory near the
		    // requested size.
		    o2.inSampleSize=scale;
		    bitmap = BitmapFactory.decodeByteArray(coverArt, 0, coverArt.length, o2);
	    }
	    catch(Exception ex)
	    {
	    	
	    }
	    // Null if either decode threw or produced no bitmap.
	    return bitmap;
	}
	 
    //Task for the queue
    private class PhotoToLoad
    {
        public String url;
        public ImageView imageView;
        public long coverId;
        public PhotoToLoad(String u, ImageView i, long cid){
            url=u; 
            imageView=i;
            coverId = cid;
        }
    }
     
    /**
     * Runs on a pool thread: load, cache, then hand the result to the UI thread.
     */
    class PhotosLoader implements Runnable {
        PhotoToLoad photoToLoad;
        PhotosLoader(PhotoToLoad photoToLoad){
            this.photoToLoad = photoToLoad;
        }
         
        @Override
        public void run() {
        	Bitmap bmp = getBitmap(photoToLoad.url, photoToLoad.coverId);
        	String photoCoverId = photoToLoad.coverId+"";
            // Stored under the same text key DisplayImage looks up, so later requests for this
            // cover skip the network.
            memoryCache.put(photoCoverId, bmp);
             
            BitmapDisplayer bd = new BitmapDisplayer(bmp, photoToLoad);

            // The view's context must be an Activity, or this cast throws.
            Activity a=(Activity)photoToLoad.imageView.getContext();
            a.runOnUiThread(bd);
        }
    }
 
    /***
     * 
     * @param photoToLoad - the photo to check reuse for
     * @return true if image view reused, false if not
     */
    boolean imageViewReused(PhotoToLoad photoToLoad)
    {
       	// Counts as reused when the view now maps to another id, or to none.
       	String tag = imageViews.get(photoToLoad.imageView);
    	if(tag == null || !tag.equals(photoToLoad.coverId+""))
    		return true;
   		return false;
    }
     
    //Used to display bitmap in the UI thread
    class BitmapDisplayer implements Runnable
    {
        Bitmap bitmap;
        PhotoToLoad photoToLoad;
        public BitmapDisplayer(Bitmap b, PhotoToLoad p){
            bitmap = b;
            photoToLoad = p;
        }
        @Override
        public void run()
        {
        	if(imageViewReused(photoToLoad))
        		return;
        	String coverIdText = photoToLoad.coverId+"";
        	// Shows whatever the cache holds for this id at display time; when that is null, the
        	// stub is shown instead.
        	bitmap = memoryCache.get(coverIdText);
        	if(bitmap != null)
        	{
        		photoToLoad.imageView.setImageBitmap(bitmap);
        	}
        	else
        	{        	
        		photoToLoad.imageView.setImageResource(stub_id);
        	}
        }

    }
    
	public CoverArtCache getCoverArtCache() {
		return memoryCache;
	}

    /**
     * Replaces the cover art cache, so that several loaders can share one cache.
     * @param coverArtCache
     */
	public void setCoverArtCache(CoverArtCache coverArtCache) {
		this.memoryCache = coverArtCache;
	}
	public void clearCache() {
		memoryCache.clear();
	}
	public void stopAllDownloads() {
		if(!executorService.isShutdown())
		{
			// shutdownNow interrupts running loads and drops queued ones. A fresh pool of six is
			// created so that later DisplayImage calls still run.
			executorService.shutdownNow();
			executorService = null;
			executorService = Executors.newFixedThreadPool(6);
		}
	}
	/***
	 * Returns the cover art for the id
	 * @param coverArtId
	 */
	private CoverArtVo retrieveCoverArt(long coverArtId) {
		// Stays empty on success and becomes an error constant when fetching or parsing fails; the
		// caller reads it from the response field.
		String ret = "";
		String userIDVal = cxt.getUniqueDeviceId();
        Map<String, String> pairs = new HashMap<String, String>();
        // The request carries the device id, the cover id and the wanted size.
        pairs.put("userID", userIDVal);
		pairs.put("coverID", coverArtId+"");
       	pairs.put("size", dynamicRequiredSize+"");
		InputSource songDetailInputSource = ApiConnectionUtil.getHttpResponseAsInputSource("https://webservices.tabvendor.example/guitartab/api/getCoverArt", "GET", pairs);
		CoverArtVo aCover = new CoverArtVo();
		aCover.setCoverId(coverArtId);
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setValidating(false);
		// do not resolve external entities from the server response
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// parser does not support these features
		}
		SAXParser parser;
		CoverArtXmlHandler coverArtXmlHandler = new CoverArtXmlHandler(aCover);
		try {
			parser = factory.newSAXParser();
			parser.parse(songDetailInputSource, coverArtXmlHandler);
		} catch (ParserConfigurationException e) {
			ret = Constants.HTTP_ERROR;
			e.printStackTrace();
		} catch (SAXException e) {
			ret = Constants.HTTP_ERROR;
			e.printStackTrace();
		} catch (IOException e) {
			ret = Constants.HTTP_ERROR;
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			// SAXParser.parse throws IllegalArgumentException when the input source is null, which
			// is reported here as a network failure.
			ret = Constants.NETWORK_CONNECTION_ERROR;
			e.printStackTrace();
		}
		// The handler's object is returned even after a failed parse, with the error text
		// attached.
		aCover = coverArtXmlHandler.getCoverArt();
		aCover.setResponse(ret);
		return aCover;
	}	    

}

package com.elnomex.guitartabs.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * An ImageView that fetches its picture from a URL. The download and decode run on a worker
 * thread; the bitmap is then set on the UI thread and the {@link LoaderImageListener}, if any,
 * is told with this view's id. A failed load leaves the view as it was and tells no one.
 */
public class LoaderImageView extends ImageView {

	private LoaderImageListener imageListener;
	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	public LoaderImageView(Context context) {
		super(context);
	}

	public LoaderImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoaderImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @param imageListener notified through doAfterLoadingImage(getId()) once an image is shown
	 */
	public void setImageListener(LoaderImageListener imageListener) {
		this.imageListener = imageListener;
	}

	/**
	 * Starts loading the image at imageUrl in the background; returns at once.
	 */
	public void setImageDrawable(final String imageUrl) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = loadBitmap(imageUrl);
				if (bitmap == null) return;
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						setImageBitmap(bitmap);
						if (imageListener != null) imageListener.doAfterLoadingImage(getId());
					}
				});
			}
		}).start();
	}

	/**
	 * Runs on the worker thread. Returns null when the URL cannot be read or is not an image.
	 */
	private Bitmap loadBitmap(String imageUrl) {
		InputStream in = null;
		try {
			in = new URL(imageUrl).openStream();
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			Log.e("LoaderImageView", "could not load " + imageUrl + ": " + e.getMessage());
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}

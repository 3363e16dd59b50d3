package com.elnomex.guitartabs.util;

/**
 * Implemented by callers that need notice when the image with a given id has loaded.
 */
public interface LoaderImageListener {
	/**
	 * @param ImageId - the image id for the image that finished loading
	 */
	public void doAfterLoadingImage(int ImageId);
}

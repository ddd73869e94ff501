/*
 * Lazily caches ImageLoader.getInstance() in a static field, using a null check, a lock on this
 * class and a second check so that concurrent first calls assign it once.
 */
package com.vallevia.realcast.util;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageLoaderDetailFactory {
	static ImageLoader imageloader;
	public static ImageLoader getImageLoader() {
		if (imageloader == null) {  
            synchronized (ImageLoaderDetailFactory.class) {  
                if (imageloader == null) {  
                    imageloader = ImageLoader.getInstance();  
                }  
            }  
        }  
		return imageloader;
	}
}

/*
 * Lazily caches ImageLoader.getInstance() in a static field with double-checked locking, but it
 * locks ImageLoaderAddFactory.class, so it shares that monitor with ImageLoaderAddFactory.
 */
package com.vallevia.realcast.util;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageLoaderUpdateFactory {
	static ImageLoader imageloader;
	public static ImageLoader getImageLoader() {
		if (imageloader == null) {  
            synchronized (ImageLoaderAddFactory.class) {  
                if (imageloader == null) {  
                    imageloader = ImageLoader.getInstance();  
                }  
            }  
        }  
		return imageloader;
	}
}

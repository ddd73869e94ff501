package com.metaio.cloud.plugin.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Small working replacement for the metaio cloud plugin's file helper.
 */
public class MetaioCloudUtils {

	/** Writes the bitmap to dir/name in the given format; returns whether it was written. */
	public static boolean writeToFile(Bitmap bitmap, Bitmap.CompressFormat format, int quality,
			String dir, String name, boolean recycle) {
		File folder = new File(dir);
		folder.mkdirs();
		boolean result;
		try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
			result = bitmap.compress(format, quality, out);
		} catch (IOException e) {
			result = false;
		}
		if (recycle) {
			bitmap.recycle();
		}
		return result;
	}
}

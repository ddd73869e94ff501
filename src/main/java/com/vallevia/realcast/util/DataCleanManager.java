/*
 * Removes a file tree depth first.
 */
package com.vallevia.realcast.util;

import java.io.File;

/**
 * Cache cleaning.
 */
public class DataCleanManager {

	/** Deletes a file, or a folder with everything in it. A missing file is left alone. */
	public static void deleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		// listFiles returns null for a plain file, so only folders recurse. Children are deleted
		// first because File.delete cannot remove a folder that still has contents.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}
}

package com.metaio.tools.io;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Small working replacement for the metaio SDK's asset helper: copies the app's assets to its
 * files folder, where the SDK can open them as files.
 */
public class AssetsManager {

	/** Copies every asset to the files folder (existing files only when overwrite is set). */
	public static void extractAllAssets(Context context, boolean overwrite) throws IOException {
		extract(context, "", overwrite);
	}

	private static void extract(Context context, String path, boolean overwrite) throws IOException {
		String[] children = context.getAssets().list(path);
		if (children != null && children.length > 0) {
			for (String child : children) {
				extract(context, path.isEmpty() ? child : path + "/" + child, overwrite);
			}
			return;
		}
		File file = new File(context.getFilesDir(), path);
		if (file.exists() && !overwrite) {
			return;
		}
		InputStream in;
		try {
			in = context.getAssets().open(path);
		} catch (IOException e) {
			return; // an empty folder
		}
		file.getParentFile().mkdirs();
		try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			for (int n; (n = input.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
		}
	}

	/** The extracted file of an asset, or null if it has not been extracted. */
	public static File getAssetPathAsFile(Context context, String assetPath) {
		File file = new File(context.getFilesDir(), assetPath);
		return file.exists() ? file : null;
	}
}

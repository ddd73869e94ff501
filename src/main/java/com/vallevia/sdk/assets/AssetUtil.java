/*
 * Lists one asset folder and keeps each file whose name starts with a dataset's name plus a dot or
 * equals a media name. Each kept file is streamed into the same-named folder under the cache
 * directory, overwriting any older copy. One failing file ends the pass and makes cacheConfigFile
 * return false.
 */
package com.vallevia.sdk.assets;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.vallevia.sdk.jni.Dataset;
import com.vallevia.sdk.jni.Media;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Copies the files of the configured datasets and models from the assets to the app's cache,
 * where the native side reads them.
 */
public class AssetUtil {
	private AssetManager mAssets;

	public AssetUtil(AssetManager assets) {
		mAssets = assets;
	}

	/**
	 * Copies the assets dir/<dataset name>.* and dir/<media name> to <cache>/dir/.
	 * 
	 * @return false when a file could not be copied
	 */
	public boolean cacheConfigFile(Context context, String dir, ArrayList<Dataset> datasets, ArrayList<Media> media) {
		File out = new File(context.getCacheDir(), dir);
		out.mkdirs();
		try {
			// Only the names directly in dir are listed; files in its subfolders are not copied.
			for (String name : mAssets.list(dir)) {
				if (isNeeded(name, datasets, media)) {
					copy(dir + "/" + name, new File(out, name));
				}
			}
		} catch (IOException e) {
			Log.e("AssetUtil", "assets in " + dir + " not cached", e);
			return false;
		}
		return true;
	}

	private static boolean isNeeded(String file, ArrayList<Dataset> datasets, ArrayList<Media> media) {
		for (Dataset d : datasets) {
			// The dot keeps dataset "car" from matching "cart.iset", while "car.iset" and
			// "car.fset" both match.
			if (file.startsWith(d.getName() + ".")) {
				return true;
			}
		}
		for (Media m : media) {
			// Media names must match exactly, extension included.
			if (file.equals(m.getName())) {
				return true;
			}
		}
		return false;
	}

	private void copy(String asset, File to) throws IOException {
		InputStream in = mAssets.open(asset);
		OutputStream out = new FileOutputStream(to);
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		out.close();
		in.close();
	}
}

/*
 * Extracts every entry of a zip file under an output folder on a background thread. Afterwards, on
 * the main thread, it sends what=1 to the handler whether or not the extraction succeeded.
 */
package com.vallevia.realcast.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

/**
 * Unpacks a channel's zip into its folder in the background, then sends what=1 to the handler.
 */
public class ZipExtractorTask extends AsyncTask<Void, Void, Long> {

	private final File mInput;
	private final File mOutput;
	private final boolean mReplaceAll;
	private final Handler mHandler;

	/**
	 * @param replaceAll overwrite files that are already in the folder
	 */
	public ZipExtractorTask(String in, String out, Context context, boolean replaceAll, Handler handler) {
		mInput = new File(in);
		mOutput = new File(out);
		mReplaceAll = replaceAll;
		mHandler = handler;
	}

	/** Returns the number of bytes written. */
	@Override
	protected Long doInBackground(Void... params) {
		long written = 0;
		try (ZipFile zip = new ZipFile(mInput)) {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			byte[] buf = new byte[8192];
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// Entry names are taken as paths relative to the output folder, e.g. entry
				// "a/b.png" becomes <out>/a/b.png.
				File file = new File(mOutput, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// With replaceAll false, existing files are kept as they are and their bytes are
				// not counted.
				if (file.exists() && !mReplaceAll) {
					continue;
				}
				// A zip may list a file without listing its directory first, so the parent folder
				// is created before each file.
				file.getParentFile().mkdirs();
				try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(file)) {
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						written += n;
					}
				}
			}
		} catch (IOException e) {
			// Any read or write failure stops the whole extraction; files written before it stay,
			// and the count reached so far is still returned.
			Log.e("ZipExtractorTask", "unzip failed: " + mInput, e);
		}
		return written;
	}

	@Override
	protected void onPostExecute(Long result) {
		mHandler.sendEmptyMessage(1);
	}
}

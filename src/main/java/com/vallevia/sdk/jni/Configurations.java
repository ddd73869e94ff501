/*
 * The calls go in the order loadNativeLibrary, loadConfigurationFile, loadData.
 * loadConfigurationFile fixes where the XML and the Data folder are found. loadData parses the XML
 * into the dataset, media and movie lists, then sends paths and model placements to realmaxSDK,
 * but only if the library loaded. Each loadData call starts from empty lists, so it can be
 * repeated after choosing another file.
 */
package com.vallevia.sdk.jni;

import android.app.Activity;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

/**
 * The AR configuration: loads the native library, reads the configuration XML through XMLHandler
 * and hands its datasets and models to the native side. The dataset and model files are read
 * from the "Data" folder next to the configuration (the app's cache, where XMLHandler copies
 * them from the assets, or the user path).
 */
public class Configurations {
	/** 本地库的绝对路径 (system property); without it "realmax" is looked up on java.library.path */
	public static final String LIBRARY_PROPERTY = "realmax.native.lib";
	/** 本地库已加载 */
	public boolean isLibraryLoaded = false;
	/** 配置文件在用户目录, not in the assets */
	public boolean isUserPath = false;
	private Activity mActivity;
	private String mConfigFile;
	private String mUserPath;
	private ArrayList<Dataset> mDatasets = new ArrayList<Dataset>();
	private ArrayList<Media> mMedia = new ArrayList<Media>();
	private ArrayList<Media> mMovies = new ArrayList<Media>();

	public Configurations(Activity activity) {
		mActivity = activity;
	}

	/** 加载本地库 */
	public void loadNativeLibrary() {
		// A path in the property is loaded as is; otherwise loadLibrary maps "realmax" to
		// librealmax.so on the library path.
		String path = System.getProperty(LIBRARY_PROPERTY);
		try {
			if (path != null) {
				System.load(path);
			} else {
				System.loadLibrary("realmax");
			}
			isLibraryLoaded = true;
		} catch (UnsatisfiedLinkError e) {
			Log.e("Configurations", "native library not loaded", e);
		}
	}

	public boolean isLibraryLoad() {
		return isLibraryLoaded;
	}

	/**
	 * @param file an asset name such as "Test.xml", or an absolute path, whose folder is then the
	 *            user path
	 */
	public void loadConfigurationFile(String file) {
		mConfigFile = file;
		// Only a leading "/" marks a user path: "/sdcard/ar/Test.xml" sets mUserPath to
		// "/sdcard/ar", while "Test.xml" stays an asset name.
		isUserPath = file.startsWith("/");
		mUserPath = isUserPath ? new File(file).getParent() : null;
	}

	/** 读配置文件, then gives its datasets and models to the native side */
	public void loadData() {
		mDatasets.clear();
		mMedia.clear();
		mMovies.clear();
		try {
			InputStream in = isUserPath ? new FileInputStream(mConfigFile) : mActivity.getAssets().open(mConfigFile);
			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				// XMLHandler reads element names as local names
				factory.setNamespaceAware(true);
				factory.newSAXParser().parse(in, new XMLHandler(mDatasets, mMedia, mMovies, mActivity));
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// An open or parse error leaves whatever was read before it in the lists and skips the
			// native setup.
			Log.e("Configurations", "configuration " + mConfigFile + " not read", e);
			return;
		}
		if (isLibraryLoaded) {
			setNativeData();
		}
	}

	/**
	 * Dataset i is Data/<name> with its trained image set <name>.iset and features <name>.fset;
	 * models are numbered across the datasets in order, as realmaxSDK numbers them.
	 */
	private void setNativeData() {
		// For example, with user path "/sdcard/ar", dataset "car" becomes "/sdcard/ar/Data/car",
		// with "car.iset" and "car.fset" beside it.
		String data = (isUserPath ? mUserPath : mActivity.getCacheDir().getPath()) + "/Data/";
		realmaxSDK.rmSetParentPath(data);
		int n = mDatasets.size();
		String[] dst = new String[n];
		String[] trained = new String[n];
		String[] feature = new String[n];
		int models = 0;
		for (int i = 0; i < n; i++) {
			dst[i] = data + mDatasets.get(i).getName();
			trained[i] = dst[i] + ".iset";
			feature[i] = dst[i] + ".fset";
			// All models are counted, and rmSetModelNum is sent, before the first rmSetModelParam.
			models += mDatasets.get(i).getMediaSet().size();
		}
		realmaxSDK.rmSetDatasetParam(dst, trained, feature);
		realmaxSDK.rmSetModelNum(models);
		for (int i = 0; i < n; i++) {
			String stability = mDatasets.get(i).getStability();
			// A missing stability is sent as 0; any other value must parse as a double.
			double dis = stability == null ? 0 : Double.parseDouble(stability);
			for (Media m : mDatasets.get(i).getMediaSet()) {
				// Every model is sent with its own dataset's path and stability.
				realmaxSDK.rmSetModelParam(dst[i], m.getName(), m.getTranslate(), m.getRotate(), m.getScale(), dis);
			}
		}
	}

	public String getUserPath() {
		return mUserPath;
	}

	public ArrayList<Dataset> getDataset() {
		// Returns the live list, which the next loadData clears.
		return mDatasets;
	}

	public Dataset getDataset(int index) {
		return mDatasets.get(index);
	}
}

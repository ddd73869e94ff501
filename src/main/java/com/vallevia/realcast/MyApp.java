/*
 * Runs once per process before any activity. It starts the Baidu map SDK and stores the
 * application context, a Handler and the current thread id in static fields for app-wide access.
 * It creates a static activity list and sets up the Universal Image Loader singleton, whose disk
 * cache is limited to 50 MB and 100 files. These statics stay null or zero until onCreate has run.
 */
package com.vallevia.realcast;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyApp extends Application {
	private static Context mContext;
	private static Handler mHandler;
	private static long mMainTid;
	public static List<Activity> list;
	public static Map<String,Long> TimeMap;
	
	/**
	 * 返回上下文
	 * @return
	 */
	public static Context getContext() {
		return mContext;
	}
	
	/**
	 * 返回handle
	 * @return
	 */
	public static Handler getHandler() {
		return mHandler;
	}
	
	/**
	 * 返回主线程ID
	 * @return
	 */
	public static long getMainTid() {
		return mMainTid;
	}
	
	/**
	 * 集合返回单例
	 * @return
	 */
	public static List<Activity> getList() {
		return list;
	}
	

	@Override
	public void onCreate() {
		super.onCreate();
		/**
		 * 初始化百度地图
		 */
		SDKInitializer.initialize(this);
		
		/**
		 * 赋值
		 */
		mContext = getApplicationContext();
		// Created on the main thread inside onCreate, so this Handler posts to the main looper.
		mHandler = new Handler();
		// onCreate runs on the main thread, so this is the main thread's id.
		mMainTid = android.os.Process.myTid();
		list = new ArrayList<Activity>();
		
		/**
		 * 本地缓存路径
		 */
		File cacheDir = StorageUtils.getOwnCacheDirectory(this, "realcast/imageloader/Cache");
		/**
		 * 自定义路径的缓存不用 diskCacheSize/diskCacheFileCount, 所以大小和个数在这里限制
		 */
		DiskCache discCache;
		try {
			// 50 * 1024 * 1024 is 52,428,800 bytes, with at most 100 files, named by MD5 of the
			// URI.
			discCache = new LruDiscCache(cacheDir, null, new Md5FileNameGenerator(), 50 * 1024 * 1024, 100);
		} catch (IOException e) {
			// If the size-limited cache cannot be opened, the same folder is used with no size or
			// count limit.
			discCache = new UnlimitedDiscCache(cacheDir);
		}
		/**
		 * 配置imageLoader
		 */
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.memoryCacheExtraOptions(480, 800) // 内存缓存图片的最大宽高
				.threadPoolSize(5) // 线程池大小
				.threadPriority(Thread.NORM_PRIORITY - 2) // 线程优先级
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)) // 内存设置大小
				.memoryCacheSize(20 * 1024 * 1024) // 最多使用内存
				.diskCacheSize(50 * 1024 * 1024) // SDCard设置大小
				.diskCacheFileCount(100) // SDCard设置文件保存个数
				.discCacheFileNameGenerator(new Md5FileNameGenerator())//将保存的时候的URI名称用MD5 加密
				.tasksProcessingOrder(QueueProcessingType.LIFO)// 优先级，后进先出
				.discCacheFileCount(100)
				.discCache(discCache) // 自定义缓存路径
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(new BaseImageDownloader(this, 5 * 1000,30 * 1000)) // 超时时间
		        .writeDebugLogs() // Remove for release app
		        .build();
		// The loader must be set up before any screen asks it for an image, which doing it here
		// ensures.
		ImageLoader.getInstance().init(config);
	}
}

/*
 * Builds one carousel page from a PicsBean: a new MergeImageAndTv gets the title as its text, and
 * its image view is passed to the shared ImageLoader with the caller's options.
 */
package com.vallevia.realcast.cycleviewpager;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.vallevia.realcast.bean.PicsBean;
import com.vallevia.realcast.view.MergeImageAndTv;

/**
 * Builds the pages of the carousel.
 */
public class ViewFactory {

	/** A page: the picture (loaded by Universal Image Loader) with its title under it. */
	public static MergeImageAndTv getImageView1(Context context, PicsBean info, DisplayImageOptions options) {
		MergeImageAndTv view = new MergeImageAndTv(context);
		view.getTv().setText(info.title);
		// The picture loads in the background, so the page can be returned before the image
		// appears.
		ImageLoader.getInstance().displayImage(info.pic, view.getIv(), options);
		return view;
	}
}

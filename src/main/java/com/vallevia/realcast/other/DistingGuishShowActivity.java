/*
 * Pages through marker pictures passed in the intent. onCreate reads the list and the start index
 * from the extras. PicsAdapter builds each page on demand: it inflates a layout, starts an
 * ImageLoader request with the shared options, sets the title and attaches the page to the pager.
 * The back arrow finishes the screen, and closing the last tracked screen clears the like and
 * private-state tables.
 */
package com.vallevia.realcast.other;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.vallevia.realcast.R;
import com.vallevia.realcast.bean.PicsBean;
import com.vallevia.realcast.db.GoodChannelDao;
import com.vallevia.realcast.db.PrivateStateDao;
import com.vallevia.realcast.util.UIUtils;

import java.util.ArrayList;

/**
 * Shows the marker pictures of the "listdata" extra one per page, starting at the "position" extra.
 */
public class DistingGuishShowActivity extends Activity implements View.OnClickListener {
	private final String mPageName = "DistingGuishShowActivity";
	private ImageView mFanhui;
	private TextView mTitle;
	private ViewPager mPager;
	private ArrayList<PicsBean> mPicsDatas;
	private DisplayImageOptions options;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_distinguish_show);
		UIUtils.getActivityDatas().add(this);
		mFanhui = (ImageView) findViewById(R.id.login_fanhui);
		mTitle = (TextView) findViewById(R.id.login_title_title2);
		mPager = (ViewPager) findViewById(R.id.gallery_viewpager);
		mTitle.setText(R.string.distingguish_pic);
		mFanhui.setOnClickListener(this);
		// Built once and shared by every page: a stub image while loading, separate images for an
		// empty address and for a failed load, and caching in both memory and on disk.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.icon_stub)
				.showImageForEmptyUri(R.drawable.icon_empty).showImageOnFail(R.drawable.icon_error)
				.cacheInMemory(true).cacheOnDisc(true).build();
		// Unchecked cast. If the extra is missing the list is null, and the adapter then reports
		// zero pages.
		mPicsDatas = (ArrayList<PicsBean>) getIntent().getSerializableExtra("listdata");
		mPager.setAdapter(new PicsAdapter());
		// Defaults to the first page; ViewPager clamps an index past the end to the last page.
		mPager.setCurrentItem(getIntent().getIntExtra("position", 0));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.login_fanhui) {
			finish();
		}
	}

	/** One page per marker: its picture and its name. */
	private class PicsAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mPicsDatas != null ? mPicsDatas.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page itself as its key, so a plain identity test matches
			// them.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new page is inflated on every call; pages are not reused after destroyItem.
			View page = View.inflate(DistingGuishShowActivity.this, R.layout.distingguish_show_item, null);
			PicsBean bean = mPicsDatas.get(position);
			ImageLoader.getInstance().displayImage(bean.pic, (ImageView) page.findViewById(R.id.distinguish_pic), options);
			((TextView) page.findViewById(R.id.distinguish_dis)).setText(bean.title);
			// The adapter must attach the page to the container itself, and the returned view is
			// the key the pager hands back later.
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Undoes the addView above when the pager drops a page out of its kept range.
			container.removeView((View) object);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UIUtils.getActivityDatas().remove(this);
		// The last tracked screen to close wipes the like and private-state records.
		if (UIUtils.getActivityDatas().size() == 0) {
			new GoodChannelDao(this).deleteAllData();
			new PrivateStateDao(this).deleteAllData();
		}
	}
}

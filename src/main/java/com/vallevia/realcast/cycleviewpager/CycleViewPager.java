package com.vallevia.realcast.cycleviewpager;

import java.util.ArrayList;
import java.util.List;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.vallevia.realcast.R;
import com.vallevia.realcast.bean.PicsBean;
import com.vallevia.realcast.view.MergeImageAndTv;

/**
 * 轮播图: a ViewPager of picture pages with dots under it. When cycling, the page list is the
 * last page, all pages, then the first page: reaching a copy jumps to the page it copies, so the
 * pictures go round. With the wheel on, the next page shows every setTime milliseconds.
 */
public class CycleViewPager extends Fragment implements ViewPager.OnPageChangeListener {

	private List<MergeImageAndTv> mViews = new ArrayList<MergeImageAndTv>();
	private List<PicsBean> mInfos;
	private ImageView[] mIndicators = new ImageView[0];
	private ViewPager mViewPager;
	private LinearLayout mIndicatorLayout;
	private CycleViewPagerHandler mHandler;
	private ImageCycleViewListener mListener;
	private int mTime = 5000;
	private int mCurrentPosition;
	private boolean mIsScrolling;
	private boolean mIsCycle;
	private boolean mIsWheel;

	/** 轮播图点击回调: position counts the leading copy when cycling. */
	public interface ImageCycleViewListener {
		void onImageClick(PicsBean info, int position, View imageView);
	}

	/** Shows the next page, unless the user is dragging, then waits the time again. */
	private final Runnable mWheel = new Runnable() {
		@Override
		public void run() {
			if (mIsWheel && !mIsScrolling && mViews.size() != 0) {
				// A page animation that did not finish leaves a copy showing: go to its page first.
				if (mViewPager.getCurrentItem() != mCurrentPosition) {
					mViewPager.setCurrentItem(mCurrentPosition, false);
				}
				mViewPager.setCurrentItem((mCurrentPosition + 1) % mViews.size(), true);
			}
			mHandler.postDelayed(this, mTime);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_cycle_viewpager_contet, container, false);
		mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
		mIndicatorLayout = (LinearLayout) view.findViewById(R.id.layout_viewpager_indicator);
		mHandler = new CycleViewPagerHandler(getActivity());
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mHandler != null) {
			mHandler.removeCallbacks(mWheel);
		}
	}

	/**
	 * Shows the pages (with the two copies when cycling), one dot per picture, and starts on the
	 * first picture.
	 */
	public void setData(List<MergeImageAndTv> views, List<PicsBean> list, ImageCycleViewListener listener) {
		mListener = listener;
		mInfos = list;
		mViews.clear();
		mViews.addAll(views);
		mIndicatorLayout.removeAllViews();
		mIndicators = new ImageView[mIsCycle ? views.size() - 2 : views.size()];
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		for (int i = 0; i < mIndicators.length; i++) {
			View dot = inflater.inflate(R.layout.view_cycle_viewpager_indicator, mIndicatorLayout, false);
			mIndicators[i] = (ImageView) dot.findViewById(R.id.image_indicator);
			mIndicatorLayout.addView(dot);
		}
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setAdapter(new ViewPagerAdapter());
		mCurrentPosition = mIsCycle ? 1 : 0;
		mViewPager.setCurrentItem(mCurrentPosition);
		setIndicator(0);
	}

	private void setIndicator(int selected) {
		for (int i = 0; i < mIndicators.length; i++) {
			mIndicators[i].setImageResource(i == selected ? R.drawable.icon_point_pre : R.drawable.icon_point);
		}
	}

	public void setCycle(boolean isCycle) {
		mIsCycle = isCycle;
	}

	public boolean isCycle() {
		return mIsCycle;
	}

	/** Turns the timed turning of pages on or off (on implies cycling). */
	public void setWheel(boolean isWheel) {
		mIsWheel = isWheel;
		mIsCycle = true;
		mHandler.removeCallbacks(mWheel);
		if (isWheel) {
			mHandler.postDelayed(mWheel, mTime);
		}
	}

	/** Milliseconds between pages. */
	public void setTime(int time) {
		mTime = time;
	}

	/** Puts the dots in the middle under the pictures. */
	public void setIndicatorCenter() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mIndicatorLayout.setLayoutParams(params);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			mIsScrolling = true;
		} else if (state == ViewPager.SCROLL_STATE_IDLE) {
			mIsScrolling = false;
			mViewPager.setCurrentItem(mCurrentPosition, false);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPosition = position;
		int max = mViews.size() - 1;
		if (mIsCycle) {
			if (position == 0) {
				mCurrentPosition = max - 1;
			} else if (position == max) {
				mCurrentPosition = 1;
			}
			setIndicator(mCurrentPosition - 1);
		} else {
			setIndicator(mCurrentPosition);
		}
	}

	/** The pages; a tap on one hands its picture to the listener. */
	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final MergeImageAndTv page = mViews.get(position);
			page.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onImageClick(mInfos.get(mIsCycle ? mCurrentPosition - 1 : mCurrentPosition),
								mCurrentPosition, page);
					}
				}
			});
			container.addView(page);
			return page;
		}
	}
}

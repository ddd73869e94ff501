/*
 * Lists channel search results as rows with a loaded icon and title, and opens a channel's detail
 * screen when a row's open icon is tapped. getView recycles rows through a ViewHolder kept in the
 * view tag and binds a new click listener for the current bean on each call. A select listener and
 * a selectedCount can be set from outside.
 */
package com.vallevia.realcast.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.vallevia.realcast.R;
import com.vallevia.realcast.bean.RecommdBean;
import com.vallevia.realcast.other.ChannelNameActivity;
import com.vallevia.realcast.util.UIUtils;
import com.vallevia.realcast.view.CircleImageView;

import java.util.List;

public class SearchChannelAdapter extends BaseAdapter {

	private List<RecommdBean> mChannelDatas;
	private Context mContext;
	
	// 对于GridView来讲点击事件是由item来进行的，但是在adapter中定义回调接口将状态（选中的条目信息）传回activity
			private OnSelectItemListener listener;
			int selectedCount = 0;
	
	private DisplayImageOptions options;
	
	public SearchChannelAdapter(List<RecommdBean> channelDatas, Context context) {
		this.mChannelDatas = channelDatas;
		this.mContext = context;
		// The stub drawable shows while an icon loads, the empty one for an empty URI and the
		// error one on failure; results are cached in memory and on disk.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.icon_stub)
				.showImageForEmptyUri(R.drawable.icon_empty).showImageOnFail(R.drawable.icon_error)
				.cacheInMemory(true).cacheOnDisc(true).build();
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so getView is never reached with a null list.
		return mChannelDatas != null ? mChannelDatas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mChannelDatas != null ? mChannelDatas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			convertView = View.inflate(UIUtils.getContext(), R.layout.search_item_show, null);
			holder = new ViewHolder();
			holder.iv = (CircleImageView) convertView.findViewById(R.id.search_channel_image);
			holder.tv = (TextView) convertView.findViewById(R.id.search_channel_name);
			holder.open = (ImageView) convertView.findViewById(R.id.search_channel_open);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		final RecommdBean channelBean = mChannelDatas.get(position);
		// The icon loads asynchronously into the possibly recycled view, with the stub shown until
		// it arrives.
		ImageLoader.getInstance().displayImage(channelBean.icon, holder.iv, options);
		holder.tv.setText(channelBean.title);
		// Rebinding on every call replaces the listener from the row's earlier position, so a
		// recycled row opens its current bean.
		holder.open.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ChannelNameActivity.class);
				// The whole bean is attached under the key recommdbean.
				intent.putExtra("recommdbean", channelBean);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
	
	/**
	 * 定义接口回调
	 * 
	 */
	public interface OnSelectItemListener {
		/**
		 * Receives the current number of selected rows.
		 */
		public void onSelect(int selectedCount);
	}
	
	public void setOnSelectItemListener(OnSelectItemListener listener) {
		this.listener = listener;
	}

	/**
	 * 点击某一个条目时(选中或全选/不选)，会用条目中的个数selectedCount来刷新数字
	 */
	public void setSelectItem(int selectedCount) {
		// The value replaces the stored count outright; it is not checked against the list size.
		this.selectedCount = selectedCount;

	}
	
	static class ViewHolder {
		CircleImageView iv;
		TextView tv;
		ImageView open;
	}

}

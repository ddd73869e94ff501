/*
 * Binds saved channels to rows and switches between a browse mode and a multi-select mode. Login
 * state and user id are read once from the user_info preferences in the constructor and passed on
 * when a row is entered. Each getView merges local database records into the bean, then reads
 * SaveChannelActivity.flag to pick the mode: odd shows the checkbox and toggles isCheck, keeping a
 * running selectedCount reported to the listener; even shows the open icon and enters the channel
 * on tap. setSelectItem lets the host replace that count.
 */
package com.vallevia.realcast.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.vallevia.realcast.R;
import com.vallevia.realcast.Utils;
import com.vallevia.realcast.bean.RecommdBean;
import com.vallevia.realcast.db.GoodChannelDao;
import com.vallevia.realcast.db.LookChannelDao;
import com.vallevia.realcast.db.PrivateStateDao;
import com.vallevia.realcast.other.ChannelNameActivity;
import com.vallevia.realcast.other.SaveChannelActivity;
import com.vallevia.realcast.util.UIUtils;
import com.vallevia.realcast.view.CircleImageView;

import java.util.List;

public class SavedChannelAdapter extends BaseAdapter {

	private List<RecommdBean> mChannelDatas;
	private Context mContext; 
	private SharedPreferences preferences;
	private boolean isLogin;
	private int userId;
	// 对于GridView来讲点击事件是由item来进行的，但是在adapter中定义回调接口将状态（选中的条目信息）传回activity
	private OnSelectItemListener listener;
	/**
	 * Changed by one per toggle and replaced by setSelectItem; it is not recomputed from the
	 * beans' isCheck flags.
	 */
	int selectedCount = 0;
	private boolean selectMode=false;//是否处于选择模式
	
	private DisplayImageOptions options;
	public SavedChannelAdapter(List<RecommdBean> channelDatas, Context context) {
		this.mChannelDatas = channelDatas;
		this.mContext = context;
		// Stub, empty-URI and error drawables cover loading, missing and failed icons, and images
		// are cached in memory and on disk.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.icon_stub)
		.showImageForEmptyUri(R.drawable.icon_empty).showImageOnFail(R.drawable.icon_error)
		.cacheInMemory(true).cacheOnDisc(true).build();
		preferences = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		isLogin = preferences.getBoolean("islogin", false);
		// -1 stands in when no id has been stored.
		userId = preferences.getInt("id", -1);
		Log.d("tag", "再次调用。。。");
	}
	
	@Override
	public int getCount() {
		return mChannelDatas != null ? mChannelDatas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mChannelDatas != null ? mChannelDatas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			convertView = View.inflate(UIUtils.getContext(), R.layout.channel_item_show, null);
			holder = new ViewHolder();
			holder.iv = (CircleImageView) convertView.findViewById(R.id.me_channel_image);
			holder.tv = (TextView) convertView.findViewById(R.id.me_channel_name);
			holder.cb = (CheckBox) convertView.findViewById(R.id.me_channel_cb);
			holder.openIv = (ImageView) convertView.findViewById(R.id.me_channel_open_detail);
			holder.mSelect = (RelativeLayout) convertView.findViewById(R.id.me_channel_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		final RecommdBean channelBean = mChannelDatas.get(position);
		// 先看本地库中是否有观看量信息，如果有则显示本地的
		LookChannelDao mLookDao = new LookChannelDao(mContext);
		boolean isExist = mLookDao.checkIsExist(channelBean);
		if(isExist) {
			int localViewCount = mLookDao.queryBean(channelBean.channelId).viewCount;
			if(localViewCount > channelBean.viewCount) {
				// The local count wins only when larger: server 10 and local 12 shows 12, while
				// server 15 and local 12 keeps 15. The bean in the shared list is changed, so the
				// raised value stays for later binds.
				channelBean.viewCount = localViewCount;
			}
		}
		// 先看本地库中是否有已点赞信息，如果有则显示本地的
		GoodChannelDao mGoodDao = new GoodChannelDao(mContext);
		boolean isExist2 = mGoodDao.checkIsExist(channelBean);
		if(isExist2) {
			int localPraise = mGoodDao.queryBean(channelBean.channelId).praise;
			if(localPraise > channelBean.praise) {
				channelBean.praise = localPraise;
			}
		}
		if(!Utils.isNetworkConnected(mContext)) {
			// 如果网络不可用，则从本地数据库查询上一次的状态。
			PrivateStateDao mPrivateDao = new PrivateStateDao(mContext);
			if(mPrivateDao.checkIsExist(channelBean)) {
				Integer localPrivateState = mPrivateDao.queryBean(channelBean.channelId).privateC;
				// Unlike the counts, privateC is replaced outright with no comparison.
				channelBean.privateC = localPrivateState;
			}
		}
		ImageLoader.getInstance().displayImage(channelBean.icon, holder.iv, options);
		holder.tv.setText(channelBean.title);
		
		Log.d("SaveChannelActivity", ""+channelBean.isCheck);
		// An even flag means browse mode and an odd one select mode, e.g. flag 3 shows checkboxes;
		// since mode is set only here, a flag change shows only when rows are bound again.
		if(SaveChannelActivity.flag%2==0) {
			selectMode=false;
			holder.cb.setBackgroundResource(R.drawable.noselect);
			holder.cb.setVisibility(View.GONE);
			holder.openIv.setVisibility(View.VISIBLE);
		} else {
			holder.openIv.setVisibility(View.GONE);
			holder.cb.setVisibility(View.VISIBLE);
			selectMode=true;
		}
		// Checked state comes from the bean, not the recycled view, so a reused row shows its own
		// item's selection.
		if(channelBean.isCheck) {
			holder.cb.setChecked(true);
			holder.cb.setBackgroundResource(R.drawable.select);
		} else {
			holder.cb.setChecked(false);
			holder.cb.setBackgroundResource(R.drawable.noselect);
		}
		if(selectMode) {
		final CheckBox cbItem=holder.cb;
		// The row area and the checkbox get the same toggle, so tapping either flips isCheck,
		// swaps the drawable and reports the new count; with 2 selected, checking a third calls
		// onSelect(3).
		holder.mSelect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(channelBean.isCheck) {
					// Inside this branch isCheck is true, so the ternary always sets false; the
					// else branch likewise always sets true.
					channelBean.isCheck = channelBean.isCheck ? false : true;
					cbItem.setBackgroundResource(R.drawable.noselect);
					selectedCount--;
					if (listener != null) {
						listener.onSelect(selectedCount);
					}
				} else {
					channelBean.isCheck = channelBean.isCheck ? false : true;
					cbItem.setBackgroundResource(R.drawable.select);
					selectedCount++;
					if (listener != null) {
						listener.onSelect(selectedCount);
					}
				}
				
			}
		});
		holder.cb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(channelBean.isCheck) {
					channelBean.isCheck = channelBean.isCheck ? false : true;
					cbItem.setBackgroundResource(R.drawable.noselect);
					selectedCount--;
					if (listener != null) {
						listener.onSelect(selectedCount);
					}
				} else {
					channelBean.isCheck = channelBean.isCheck ? false : true;
					cbItem.setBackgroundResource(R.drawable.select);
					selectedCount++;
					if (listener != null) {
						listener.onSelect(selectedCount);
					}
				}
			}
		});
		} else {
			// A browse-mode tap goes to Utils.isAbleEnterChannel with the login state and id read
			// in the constructor; a checkbox listener from an earlier select-mode bind stays
			// attached, but the checkbox is hidden.
			holder.mSelect.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Utils.isAbleEnterChannel(channelBean, mContext, isLogin, userId);
				}
			});
		}
		// The open icon starts ChannelNameActivity in both modes, though it is hidden in select
		// mode.
		holder.openIv.setOnClickListener(new View.OnClickListener() {
			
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
	public void setOnSelectItemListener(OnSelectItemListener listener) {
		this.listener = listener;
	}

	/**
	 * 点击某一个条目时(选中或全选/不选)，会用条目中的个数selectedCount来刷新数字
	 */
	public void setSelectItem(int selectedCount) {
		this.selectedCount = selectedCount;

	}
	
	/**
	 * 定义接口回调
	 * 
	 */
	public interface OnSelectItemListener {
		public void onSelect(int selectedCount);
	}

	static class ViewHolder {
		CircleImageView iv;
		TextView tv;
		CheckBox cb;
		RelativeLayout mSelect;
		ImageView openIv;
		
	}

}

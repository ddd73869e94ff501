/*
 * Fills a list view with MyInfoBean entries, one inflated row each showing a title, summary and
 * formatted time. getView reuses a recycled row through the ViewHolder kept in its tag, then fills
 * the text views from the bean at that position and colours the title by the bean's status.
 */
package com.vallevia.realcast.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vallevia.realcast.R;
import com.vallevia.realcast.bean.MyInfoBean;
import com.vallevia.realcast.util.UIUtils;
import com.vallevia.realcast.view.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyInfoAdapter extends BaseAdapter {

	private List<MyInfoBean> mInfoDatas;
	
	public MyInfoAdapter(List<MyInfoBean> infoDatas) {
		this.mInfoDatas = infoDatas;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the view asks for no rows and getView is never reached
		// with a null list.
		return mInfoDatas != null ? mInfoDatas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mInfoDatas != null ? mInfoDatas.get(position) : null;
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
			convertView = View.inflate(UIUtils.getContext(), R.layout.myinfo_item_show, null);
			holder = new ViewHolder();
			holder.iv = (CircleImageView) convertView.findViewById(R.id.me_channel_image);
			holder.title = (TextView) convertView.findViewById(R.id.myinfo_title);
			holder.content = (TextView) convertView.findViewById(R.id.myinfo_content);
			holder.time = (TextView) convertView.findViewById(R.id.myinfo_time);
			
			// Storing the holder in the tag lets a recycled row skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		MyInfoBean infoBean = mInfoDatas.get(position);
		holder.title.setText(infoBean.title);
		holder.content.setText(infoBean.summary);
		// time holds seconds as a string and is scaled to milliseconds for Date, e.g. "1500000000"
		// becomes 1500000000000 ms; a non-numeric string makes Long.valueOf throw
		// NumberFormatException.
		long seconds=Long.valueOf(infoBean.time);
		Date date = new Date(seconds*1000);
		// With no locale or zone given, the text uses the device's default locale and time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String timeText = sdf.format(date);
		holder.time.setText(timeText);
		
		// Status 1 gets the content colour and any other value the title colour; a null status
		// throws on intValue.
		if(infoBean.status.intValue()==1){
			holder.title.setTextColor(UIUtils.getResources().getColor(R.color.normal_content));
		}else{
			holder.title.setTextColor(UIUtils.getResources().getColor(R.color.normal_title));
		}

		return convertView;
	}
	
	static class ViewHolder {
		CircleImageView iv;
		TextView title;
		TextView content;
		TextView time;
	}

}

package com.vallevia.realcast.adapter;

import java.util.ArrayList;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vallevia.realcast.R;
import com.vallevia.realcast.bean.LabelBean;
import com.vallevia.realcast.util.UIUtils;

/**
 * The tag rows of LabelActivity: one tag name a row. It shows the list it was given, so rows
 * added to that list appear on notifyDataSetChanged.
 */
public class LabelAdapter extends BaseAdapter {

	private ArrayList<LabelBean> mDatas;

	public LabelAdapter(ArrayList<LabelBean> datas) {
		mDatas = datas;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(UIUtils.getContext()).inflate(R.layout.label_item_show, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.parent_tv);
		tv.setText(mDatas.get(position).name);
		return convertView;
	}
}

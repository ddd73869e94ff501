/*
 * Lists channel groups vertically, each row showing a group name above a horizontal RecyclerView
 * of that group's channels. Every getView call builds a new horizontal layout manager and a new
 * MainAdapter for the row's channels. It also records that adapter by position in a map returned
 * by getMainAdapter.
 */
package com.vallevia.realcast.main;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vallevia.realcast.R;
import com.vallevia.realcast.bean.TotalBean;

import java.util.HashMap;
import java.util.List;

public class MainListAdapter extends BaseAdapter {
	private List<TotalBean> data;
	private Context context;
	/**
	 * Keyed by list position, so rebinding a position replaces its adapter; no entry is ever
	 * removed.
	 */
	private HashMap<Integer, MainAdapter> mainAdapters = new HashMap<Integer,MainAdapter>();
	public MainListAdapter(List<TotalBean> data, Context context) {
		this.data = data;
		this.context = context;
	}
	
	public HashMap<Integer, MainAdapter> getMainAdapter() {
		return mainAdapters;
	}

	@Override
	public int getCount() {
		// Null data counts as an empty list.
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return data != null ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row has the id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Reused rows keep their views through the holder stored as the row's tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.main_list_item_show, null);
			holder = new ViewHolder();
			holder.recyclerview = (RecyclerView) convertView.findViewById(R.id.recyclerview_horizontal);
			holder.tv = (TextView) convertView.findViewById(R.id.recyclerview_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TotalBean totalBean = data.get(position);
		holder.tv.setText(totalBean.name);
		
		LinearLayoutManager layoutManager = new LinearLayoutManager(context); 
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL); 
		holder.recyclerview.setLayoutManager(layoutManager);
		
		// Because the adapter is new on each bind, its constructor reads the login preferences
		// again.
		MainAdapter adapter = new MainAdapter(totalBean.listDatas, context);
		mainAdapters.put(position, adapter);
		holder.recyclerview.setAdapter(adapter);
		
		return convertView;
		}

	static class ViewHolder {
		RecyclerView recyclerview;
		TextView tv;
	}
}

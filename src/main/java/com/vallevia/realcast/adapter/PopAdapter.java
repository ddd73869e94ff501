/*
 * Shows popup menu rows, each with text and a bitmap from a PopData entry, and gives touch
 * feedback by changing the text colour and icon while a row is pressed. The icon arrays are
 * indexed by row position, so the touch listener set in getView needs position to stay below their
 * length of four. setData swaps the list without notifying the view.
 */
package com.vallevia.realcast.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallevia.realcast.R;
import com.vallevia.realcast.bean.PopData;

import java.util.ArrayList;

public class PopAdapter extends BaseAdapter {
	private ArrayList<PopData> data = new ArrayList<PopData>();
	private Context context;
	/**
	 * Both arrays hold the same four drawables, so only the text colour differs between pressed
	 * and released rows.
	 */
	int[] normalIcons = { R.drawable.qr_code, R.drawable.cloud_scanning,
			R.drawable.more_channel, R.drawable.location };
	int[] pressedIcons = { R.drawable.qr_code, R.drawable.cloud_scanning,
			R.drawable.more_channel, R.drawable.location };

	public PopAdapter(ArrayList<PopData> data, Context context) {
		this.data = data;
		this.context = context;
	}

	public ArrayList<PopData> getData() {
		return data;
	}

	public void setData(ArrayList<PopData> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}




	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holderView;
		if (convertView == null) {
			holderView = new HolderView();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.pop_item, null);
			holderView.tv = (TextView) convertView.findViewById(R.id.pop_item_tv);
			holderView.iv = (ImageView) convertView
					.findViewById(R.id.pop_item_iv);

			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		holderView.tv.setText(data.get(position).getPop_text());
		
		holderView.iv
		.setImageBitmap(data.get(position).getPop_image());
		String check=data.get(position).check;
		if("1".equalsIgnoreCase(check)){
		}
		final HolderView view = holderView;
		// A new listener is set on every bind, replacing the one left from the row's previous
		// position, so the captured position and holder match the current item.
		convertView.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// ACTION_DOWN applies the pressed colour; every other action, including move, up
				// and cancel, restores white text and the normal icon.
				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					view.tv.setTextColor(context.getResources().getColor(
							R.color.menu_pressed));

					// setImageResource here replaces the bitmap that was set from the PopData
					// entry.
					view.iv.setImageResource(pressedIcons[position]);
					break;

				default:
					view.tv.setTextColor(context.getResources().getColor(
							R.color.white));
					view.iv.setImageResource(normalIcons[position]);
					break;
				}
				// Returning false leaves the event unconsumed, so the list's own click handling
				// still receives it.
				return false;
			}
		});
		
		return convertView;
	}

	private class HolderView {

		private TextView tv;

		private ImageView iv;

	}

}

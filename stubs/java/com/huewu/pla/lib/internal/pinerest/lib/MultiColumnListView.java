package com.huewu.pla.lib.internal.pinerest.lib;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;

import com.vallevia.realcast.R;

/**
 * Small working replacement for the PLA library's multi-column list (a Pinterest-like grid):
 * a scrolling list whose items go, in order, into the shortest of its columns. Attributes:
 * plaColumnNumber (default 2), plaLandscapeColumnNumber, plaColumnPaddingLeft/Right.
 */
public class MultiColumnListView extends PLA_AdapterView<ListAdapter> {
	private final LinearLayout mColumns;
	private ListAdapter mAdapter;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	public MultiColumnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiColumnListView);
		int columns = a.getInt(R.styleable.MultiColumnListView_plaColumnNumber, 2);
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			columns = a.getInt(R.styleable.MultiColumnListView_plaLandscapeColumnNumber, columns);
		}
		int left = a.getDimensionPixelSize(R.styleable.MultiColumnListView_plaColumnPaddingLeft, 0);
		int right = a.getDimensionPixelSize(R.styleable.MultiColumnListView_plaColumnPaddingRight, 0);
		a.recycle();
		ScrollView scroll = new ScrollView(context);
		mColumns = new LinearLayout(context);
		for (int i = 0; i < columns; i++) {
			LinearLayout column = new LinearLayout(context);
			column.setOrientation(LinearLayout.VERTICAL);
			column.setPadding(left, 0, right, 0);
			mColumns.addView(column, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		scroll.addView(mColumns);
		addView(scroll);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		fill();
	}

	/** Lays out all items again, each into the column with the least height so far. */
	private void fill() {
		int count = mColumns.getChildCount();
		int[] heights = new int[count];
		for (int i = 0; i < count; i++) {
			((LinearLayout) mColumns.getChildAt(i)).removeAllViews();
		}
		for (int position = 0; mAdapter != null && position < mAdapter.getCount(); position++) {
			// Every item's view is made at once, with no convertView, and made again on each data
			// change. The library's list makes only the rows on screen and reuses their views.
			final View item = mAdapter.getView(position, null, this);
			int column = 0;
			for (int i = 1; i < count; i++) {
				if (heights[i] < heights[column]) {
					column = i;
				}
			}
			item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			heights[column] += item.getMeasuredHeight() + 1;
			final int p = position;
			// Item clicks come from a click listener set on each item view, which replaces any
			// listener the adapter's getView set on it. The library's list finds the touched row
			// itself.
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					performItemClick(item, p, mAdapter.getItemId(p));
				}
			});
			((LinearLayout) mColumns.getChildAt(column)).addView(item,
					new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}
}

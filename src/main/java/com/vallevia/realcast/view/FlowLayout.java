/*
 * onMeasure and onLayout run the same row-breaking walk over the visible children, one to size the
 * layout and one to place the children, so the two loops must keep matching rules. A child that
 * does not fit moves to a new row unless it is the first in its row. GONE children take no space.
 */
package com.vallevia.realcast.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children (the channel tags) out left to right, starting a new row when the next one
 * does not fit.
 */
public class FlowLayout extends ViewGroup {

	/** Gap between tags, in pixels. */
	private final int mSpacing;

	public FlowLayout(Context context) {
		super(context);
		// 6 dp converted to pixels, e.g. 12 px at density 2.
		mSpacing = (int) (6 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			// With no width limit, every child stays on one row.
			maxWidth = Integer.MAX_VALUE;
		}
		int x = 0, y = 0, rowHeight = 0, width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth();
			// The x > 0 check puts a child wider than maxWidth alone on its row, rather than
			// leaving an empty row before it.
			if (x > 0 && x + w > maxWidth) {
				x = 0;
				y += rowHeight + mSpacing;
				rowHeight = 0;
			}
			x += w + mSpacing;
			// x already includes the trailing spacing, so it is taken back off: two 40 px tags
			// with 12 px spacing give a width of 92.
			width = Math.max(width, x - mSpacing);
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(y + rowHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxWidth = r - l;
		int x = 0, y = 0, rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (x > 0 && x + w > maxWidth) {
				x = 0;
				y += rowHeight + mSpacing;
				rowHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w + mSpacing;
			rowHeight = Math.max(rowHeight, h);
		}
	}
}

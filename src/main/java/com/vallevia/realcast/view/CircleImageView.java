/*
 * Draws an ImageView's content clipped to the largest circle centred in the view, after an
 * optional fill circle and before a border ring. All settings are read from XML attributes once,
 * in the constructor. Only the two-argument constructor exists, so the view is made from layouts.
 */
package com.vallevia.realcast.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.vallevia.realcast.R;

/**
 * An ImageView that shows its picture in a circle, with an optional fill behind it and a border
 * (attrs civ_border_width, civ_border_color, civ_border_overlay, civ_fill_color).
 */
public class CircleImageView extends ImageView {

	private int mBorderWidth;
	private boolean mBorderOverlay;
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_civ_border_width, 0);
		mBorderOverlay = a.getBoolean(R.styleable.CircleImageView_civ_border_overlay, false);
		mBorderPaint.setColor(a.getColor(R.styleable.CircleImageView_civ_border_color, Color.BLACK));
		// The fill defaults to transparent, which onDraw treats as no fill at all.
		mFillPaint.setColor(a.getColor(R.styleable.CircleImageView_civ_fill_color, Color.TRANSPARENT));
		a.recycle();
		mBorderPaint.setStyle(Paint.Style.STROKE);
		// A stroke is centred on its path, which is why onDraw draws the ring at radius minus half
		// the width.
		mBorderPaint.setStrokeWidth(mBorderWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The smaller half-side becomes the radius, so a 100×60 view gets a circle of radius 30
		// centred at (50, 30).
		float radius = Math.min(cx, cy);
		// The picture stays inside the border unless the border is drawn over it.
		float inner = mBorderOverlay ? radius : radius - mBorderWidth;
		if (mFillPaint.getColor() != Color.TRANSPARENT) {
			canvas.drawCircle(cx, cy, inner, mFillPaint);
		}
		mPath.reset();
		mPath.addCircle(cx, cy, inner, Path.Direction.CW);
		// save and restore limit the clip to the picture, so the border drawn afterwards is not
		// cut off.
		canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restore();
		if (mBorderWidth > 0) {
			canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
		}
	}
}

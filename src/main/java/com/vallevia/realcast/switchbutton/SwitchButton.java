/*
 * Holds no state beyond the three colours. The checked flag lives in CompoundButton, and onDraw
 * reads it and isEnabled on every draw, so a state change only needs a redraw. One Paint and one
 * RectF are reused on every draw.
 */
package com.vallevia.realcast.switchbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.vallevia.realcast.R;

/**
 * An on/off switch: a click toggles it (CompoundButton), and it draws a rounded track in the
 * on or off colour with the thumb at the right (on) or left (off). Colours come from the
 * SwitchButton attrs onColor, offColor and thumbColor; a disabled switch is drawn faded.
 */
public class SwitchButton extends CompoundButton {

	private int mOnColor;
	private int mOffColor;
	private int mThumbColor;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchButton);
		// Each colour falls back to a default when its attribute is absent: a blue on track, a
		// grey off track and a white thumb.
		mOnColor = a.getColor(R.styleable.SwitchButton_onColor, 0xFF1E88E5);
		mOffColor = a.getColor(R.styleable.SwitchButton_offColor, 0xFFBDBDBD);
		mThumbColor = a.getColor(R.styleable.SwitchButton_thumbColor, 0xFFFFFFFF);
		a.recycle();
		setClickable(true);
		setFocusable(true);
	}

	/** Redraws at once, also when the screen sets the state. */
	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Asks for 52 by 30 dp unless the parent fixes the size. At density 2 that is 104 by 60
		// px, and resolveSize shrinks it to any at-most limit.
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight();
		float radius = h / 2f;
		mPaint.setAlpha(255);
		mPaint.setColor(isChecked() ? mOnColor : mOffColor);
		if (!isEnabled()) {
			// Must follow setColor, which replaces the alpha with the colour's own. Only the track
			// is faded, because setColor for the thumb restores the thumb colour's alpha.
			mPaint.setAlpha(110);
		}
		mRect.set(0, 0, w, h);
		canvas.drawRoundRect(mRect, radius, radius, mPaint);
		mPaint.setColor(mThumbColor);
		float inset = h * 0.1f;
		// At 104 by 60 px: radius 30 and inset 6 give a thumb of radius 24, centred at x 74 when
		// on and x 30 when off.
		float cx = isChecked() ? w - radius : radius;
		canvas.drawCircle(cx, radius, radius - inset, mPaint);
	}
}

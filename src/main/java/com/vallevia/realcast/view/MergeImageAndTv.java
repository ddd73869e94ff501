/*
 * Compound view that inflates a layout holding an image and a text label into itself. Callers
 * reach the two child views through the getters to set their content.
 */
package com.vallevia.realcast.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallevia.realcast.R;

public class MergeImageAndTv extends RelativeLayout {

	private ImageView iv;
	private TextView tv;

	public MergeImageAndTv(Context context) {
		// Passing null attrs means no XML attributes are applied.
		this(context, null);
	}

	public MergeImageAndTv(Context context, AttributeSet attrs) {
		super(context, attrs);
		// attachToRoot is true, so the inflated children become children of this layout and the
		// findViewById calls below can find them.
		LayoutInflater.from(context).inflate(R.layout.mergeimageandtv, this, true);
		iv = (ImageView) findViewById(R.id.cicleviewpager_iv);
		tv = (TextView) findViewById(R.id.cicleviewpager_des);
	}

	public TextView getTv() {
		return tv;
	}

	public ImageView getIv() {
		return iv;
	}

}

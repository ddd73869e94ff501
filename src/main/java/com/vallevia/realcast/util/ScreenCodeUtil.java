/*
 * Converts dp to pixels.
 */
package com.vallevia.realcast.util;

import android.content.Context;

/**
 * Screen unit conversion.
 */
public class ScreenCodeUtil {

	/** dp to pixels at the screen's density. */
	public static int dpToPx(Context context, int dp) {
		// Adding 0.5 before the cast rounds positive values to the nearest pixel: 7 dp at density
		// 1.5 is 10.5, which becomes 11.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}

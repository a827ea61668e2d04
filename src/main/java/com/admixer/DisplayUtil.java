/*
 * Converts density-independent pixels to screen pixels for sizing ad views.
 */
package com.admixer;

import android.content.Context;

public class DisplayUtil {
	/**
	 * dp to pixels by the display density, rounded: 50 dp is 75 px at density 1.5.
	 */
	public static int PixelFromDP(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}

package com.task.killer.utils;

import android.content.res.Resources;

public class DisplayManager {

	/**
	 * Converts density-independent pixels to pixels with the system display metrics, so no
	 * Context is needed.
	 */
	public static int dipToPixel(int dip) {
		float density = Resources.getSystem().getDisplayMetrics().density;
		// Adding 0.5 rounds: 3 dip at density 1.5 gives 4.5, so 5 pixels.
		return (int) (dip * density + 0.5f);
	}
}

package com.evdetra.browser.core2;

import android.content.Context;

/**
 * A helper class for dimension related operations.
 */
public final class DimensionUtils {

	/**
	 * Gets a dimension value and converts it to a pixel value.
	 *
	 * @param context Context used to obtain display dimension values.
	 * @param resId Resource reference to a dimension value.
	 * @return Converted pixel value of supplied dimension resource.
	 */
	public static int getDimensionPixels(Context context, int resId) {
		// getDimension returns pixels as a float. Rounding goes to the nearest integer: 10.4 gives
		// 10 and 10.5 gives 11.
		return Math.round(context.getResources().getDimension(resId));
	}
}

package com.evdetra.browser.core2;

/**
 * This class provides useful methods for runtime checking of objects.
 */
public class NullChecks {

	/**
	 * Checks that object is not null.
	 * 
	 * @param object
	 *            object not to be null
	 * @throws RuntimeException
	 *             if object is null
	 */
	public static void checkNotNull(Object object) {
		// Throws a plain RuntimeException rather than NullPointerException, so callers catching
		// NPE will not see it.
		if (object == null) {
			throw new RuntimeException("Object must not be null");
		}
	}
}

package com.elnotec.system.util;

/**
 * Wall-clock time helpers.
 */
public final class TimeUtils {

	/**
	 * Current time in seconds.
	 * 
	 */
	public static double nowSeconds(){
		// Dividing by 1000.0 keeps the milliseconds as a fraction, e.g. 1500 ms gives 1.5.
		return System.currentTimeMillis() / 1000.0;
	}
}

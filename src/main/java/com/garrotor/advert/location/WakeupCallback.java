package com.garrotor.advert.location;

import android.content.Context;

/**
 * Implemented by clients that want to allow wake up behavior to be changed.
 */
interface WakeupCallback {

	/**
	 * Schedules a wakeup.
	 *
	 * @param context The context.
	 * @param interval The interval.
	 */
	void scheduleWakeup(Context context, long interval);

}

package com.garrotor.advert.adattribution;

import android.content.Context;

/** Reports beacon attribution events. */
public class AttributionReporter extends BeaconEventLogger {

	/**
	 * The literal 0 passed here and below identifies the beacon kind to BeaconEventLogger.
	 */
	public static void reportEnable(Context context) {
		notifyStarted(context, 0);
	}

	public static void reportDisable(Context context) {
		notifyStopped(context, 0);
	}

	/**
	 * A scan start is reported as "not supported" and not as a start.
	 */
	static void reportStart(Context context) {
		notifyNotSupported(context, 0);
	}

	public static void reportEnter(Context context, String proximityUuid, String source) {
		// Enter events are tagged with CROSSING. Exit events go through logEvent, which has no
		// type argument.
		reportEvent(context, AttributionEvent.EventType.CROSSING, proximityUuid, source);
	}

	private static void reportEvent(Context context, int eventType, String proximityUuid, String source) {
		logEventWithType(context, getBeaconTypeName(0), eventType, proximityUuid, source);
	}

	public static void reportExit(Context context, String proximityUuid, String source) {
		logEvent(context, getBeaconTypeName(0), proximityUuid, source);
	}
}

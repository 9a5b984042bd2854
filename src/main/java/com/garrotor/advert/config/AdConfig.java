/*
 * Adds ad-related settings to BaseConfig's parsed fields: geofence and iBeacon switches that are
 * passed true as their fallback, and a waypoint interval in milliseconds.
 */
package com.garrotor.advert.config;

public class AdConfig extends BaseConfig {

	private boolean geofenceEnabled;
	private boolean ibeaconEnabled;
	private long waypointIntervalMs;

	AdConfig(String section) {
		super(section);
	}

	@Override
	void parse(String section) {
		// Calls super.parse first so the inherited fields are filled before this section's own
		// keys are read.
		super.parse(section);
		geofenceEnabled = ConfigParser.getBoolean(section, "geofence", true);
		ibeaconEnabled = ConfigParser.getBoolean(section, "ibeacon", true);
		// The fallback 12 * 60 * 60 * 1000 is 43,200,000 ms, which is 12 hours.
		waypointIntervalMs = ConfigParser.getLong(section, "waypoint_interval", 12 * 60 * 60 * 1000);
	}

	public boolean isGeofenceEnabled() {
		return geofenceEnabled;
	}

	public boolean isIbeaconEnabled() {
		return ibeaconEnabled;
	}

	public long getWaypointIntervalMs() {
		return waypointIntervalMs;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		AdConfig adConfig = (AdConfig) o;

		if (geofenceEnabled != adConfig.geofenceEnabled) return false;
		if (ibeaconEnabled != adConfig.ibeaconEnabled) return false;
		return waypointIntervalMs == adConfig.waypointIntervalMs;
	}

	@Override
	public int hashCode() {
		int result = (geofenceEnabled ? 1 : 0);
		result = 31 * result + (ibeaconEnabled ? 1 : 0);
		// Folds the 64-bit interval into an int by XORing its upper and lower halves, as
		// Long.hashCode does.
		result = 31 * result + (int) (waypointIntervalMs ^ (waypointIntervalMs >>> 32));
		return result;
	}
}

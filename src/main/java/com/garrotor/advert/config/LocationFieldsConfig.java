/*
 * Decides which location fields enter the payload; each getter re-parses the stored section text
 * and reads one boolean key, true when missing. RemoteConfig builds this object and LocationConfig
 * from the same section text, so one "enabled" key serves both.
 */
package com.garrotor.advert.config;

/**
 * Location payload fields (the section's enabled flag turns the location payload on).
 */
public class LocationFieldsConfig extends FlagConfig {

	LocationFieldsConfig(String section) {
		super(section);
	}

	public boolean isReverseGeocodeEnabled() {
		return flag("reverse_geocode");
	}

	public boolean isLatitudeEnabled() {
		return flag("latitude");
	}

	public boolean isLongitudeEnabled() {
		return flag("longitude");
	}

	public boolean isAltitudeEnabled() {
		return flag("altitude");
	}

	public boolean isHorizontalAccuracyEnabled() {
		return flag("horizontal_accuracy");
	}

	public boolean isSpeedEnabled() {
		return flag("speed");
	}

	public boolean isCourseEnabled() {
		return flag("course");
	}

	public boolean isPermissionEnabled() {
		return flag("permission");
	}

	public boolean isSourceEnabled() {
		return flag("source");
	}
}

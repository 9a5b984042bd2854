/*
 * Picks the device-settings fields for the payload: each getter reads its boolean key from the
 * section text, so absent keys leave fields on. RemoteConfig also builds a SettingsItemConfig from
 * the same text.
 */
package com.garrotor.advert.config;

/**
 * Settings payload fields.
 */
public class SettingsConfig extends FlagConfig {

	SettingsConfig(String section) {
		super(section);
	}

	public boolean shouldCollectTimeZone() {
		return flag("time_zone");
	}

	public boolean shouldCollectBluetooth() {
		return flag("bluetooth");
	}

	public boolean shouldCollectLocationServices() {
		return flag("location_services");
	}

	public boolean shouldCollectLanguage() {
		return flag("language");
	}

	public boolean shouldCollectProxy() {
		return flag("proxy");
	}

	public boolean shouldCollectExternalStorage() {
		return flag("external_storage");
	}

	public boolean shouldCollectLocationPermission() {
		return flag("location_permission");
	}

	public boolean shouldCollectRegion() {
		return flag("region");
	}
}

/*
 * Selects the device fields for the payload; every getter reads one boolean key of the section, so
 * a missing section, unparsable text or absent key leaves that field on. Keys match exactly, e.g.
 * "sd_card".
 */
package com.garrotor.advert.config;

/**
 * Device payload fields.
 */
public class DeviceFieldsConfig extends FlagConfig {

	DeviceFieldsConfig(String section) {
		super(section);
	}

	public boolean isSdCardEnabled() {
		return flag("sd_card");
	}

	public boolean isAvailableSpaceEnabled() {
		return flag("available_space");
	}

	public boolean isExternalSpaceEnabled() {
		return flag("external_space");
	}

	public boolean isOsVersionEnabled() {
		return flag("os_version");
	}

	public boolean isTypeEnabled() {
		return flag("type");
	}

	public boolean isGooglePlayServicesEnabled() {
		return flag("google_play_services");
	}

	public boolean isCarrierEnabled() {
		return flag("carrier");
	}
}

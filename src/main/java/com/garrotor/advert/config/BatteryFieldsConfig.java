/*
 * Tells which battery fields go in the payload; each query re-reads its boolean key from the
 * stored section text, true when absent.
 */
package com.garrotor.advert.config;

/**
 * Battery payload fields.
 */
public class BatteryFieldsConfig extends FlagConfig {

	BatteryFieldsConfig(String section) {
		super(section);
	}

	public boolean shouldCollectState() {
		return flag("state");
	}

	public boolean shouldCollectLevel() {
		return flag("level");
	}

	public boolean shouldCollectLowPowerMode() {
		return flag("low_power_mode");
	}
}

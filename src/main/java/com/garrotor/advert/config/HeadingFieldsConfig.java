/*
 * Chooses the heading fields sent in the payload, one boolean key per field, each defaulting to
 * true; the heading timing values live in HeadingConfig, which RemoteConfig builds from the same
 * section text.
 */
package com.garrotor.advert.config;

/**
 * Heading payload fields.
 */
public class HeadingFieldsConfig extends FlagConfig {

	HeadingFieldsConfig(String section) {
		super(section);
	}

	public boolean isTrueHeadingEnabled() {
		return flag("true_heading");
	}

	public boolean isXEnabled() {
		return flag("x");
	}

	public boolean isYEnabled() {
		return flag("y");
	}

	public boolean isZEnabled() {
		return flag("z");
	}

	public boolean isMagneticEnabled() {
		return flag("magnetic");
	}

	public boolean isAccuracyEnabled() {
		return flag("accuracy");
	}
}

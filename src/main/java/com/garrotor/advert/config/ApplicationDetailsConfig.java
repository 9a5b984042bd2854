/*
 * Answers which application-details fields to collect; each flag reads its key from the section
 * text and defaults to on.
 */
package com.garrotor.advert.config;

/**
 * Application details payload fields.
 */
public class ApplicationDetailsConfig extends FlagConfig {

	ApplicationDetailsConfig(String section) {
		super(section);
	}

	public boolean shouldCollectCapabilities() {
		return flag("capabilities");
	}

	public boolean shouldCollectMode() {
		return flag("mode");
	}
}

/*
 * An interval config whose default interval is zero milliseconds.
 */
package com.garrotor.advert.config;

public class NoIntervalConfig extends IntervalConfig {

	NoIntervalConfig(String section) {
		super(section);
	}

	@Override
	long defaultInterval() {
		return 0;
	}

}

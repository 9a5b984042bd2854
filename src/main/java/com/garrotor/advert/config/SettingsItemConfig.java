/*
 * An IntervalConfig for the given section whose default interval is a fixed constant rather than
 * configured.
 */
package com.garrotor.advert.config;

public class SettingsItemConfig extends IntervalConfig{

	SettingsItemConfig(String section) {
		super(section);
	}

	@Override
	long defaultInterval() {
		// 24 * 60 * 60 * 1000 = 86,400,000 ms, which is one day.
		return 24 * 60 * 60 * 1000;
	}
}

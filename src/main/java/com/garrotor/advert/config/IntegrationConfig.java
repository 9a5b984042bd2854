package com.garrotor.advert.config;

public class IntegrationConfig extends IntervalConfig {

	IntegrationConfig(String section) {
		super(section);
	}

	@Override
	long defaultInterval() {
		// 86,400,000 ms, which is one day.
		return 24 * 60 * 60 * 1000;
	}

}

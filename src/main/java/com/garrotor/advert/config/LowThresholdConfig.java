package com.garrotor.advert.config;

/**
 * Battery section: collection interval (default one day) and the low-battery "threshold" (battery
 * level 0..1, default 0.2) under which location runs in low-battery mode.
 */
public class LowThresholdConfig extends IntervalConfig {

	private float threshold;

	LowThresholdConfig(String section) {
		super(section);
	}

	@Override
	void parse(String section) {
		super.parse(section);
		String value = ConfigParser.getString(section, "threshold", false, true);
		try {
			threshold = value != null ? Float.parseFloat(value) : 0.2f;
		} catch (NumberFormatException e) {
			threshold = 0.2f;
		}
	}

	@Override
	long defaultInterval() {
		return 24 * 60 * 60 * 1000;
	}

	public float getThreshold() {
		return threshold;
	}

	@Override
	public boolean equals(Object o) {
		return super.equals(o) && threshold == ((LowThresholdConfig) o).threshold;
	}

	@Override
	public int hashCode() {
		return 31 * super.hashCode() + Float.floatToIntBits(threshold);
	}
}

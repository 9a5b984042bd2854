/*
 * Parses the swirl section on construction: BaseConfig's flags first, then the wake-up interval,
 * pixel mode and label, each falling back to its default.
 */
package com.garrotor.advert.config;

/**
 * Swirl section: enabled flag, wake-up interval ("wakeup_interval" ms, default 15 min), "pixel" mode
 * and the "label" (default "N/A").
 */
public class PingConfig extends BaseConfig {

	private long wakeupInterval;
	private boolean pixel;
	private String label;

	PingConfig(String section) {
		super(section);
	}

	@Override
	void parse(String section) {
		super.parse(section);
		// A missing or negative value gives 900,000 ms; e.g. "wakeup_interval": -1 yields 900,000.
		wakeupInterval = ConfigParser.getLong(section, "wakeup_interval", 15 * 60 * 1000);
		pixel = ConfigParser.getBoolean(section, "pixel", false);
		// With trimming and empty text not allowed, a blank label such as "  " comes back null and
		// so also becomes "N/A".
		label = ConfigParser.getString(section, "label", false, true);
		if (label == null) {
			label = "N/A";
		}
	}

	public long getWakeupInterval() {
		return wakeupInterval;
	}

	public boolean isPixel() {
		return pixel;
	}

	public String getLabel() {
		return label;
	}

	@Override
	public boolean equals(Object o) {
		if (!super.equals(o)) return false;
		PingConfig that = (PingConfig) o;
		return wakeupInterval == that.wakeupInterval && pixel == that.pixel && label.equals(that.label);
	}

	@Override
	public int hashCode() {
		// Hashes only enabled, precision and label; objects equal under equals always share these,
		// so the hash agrees with equals.
		return 31 * super.hashCode() + label.hashCode();
	}

	@Override
	public String toString() {
		return "PingConfig{enabled=" + isEnabled() + ", wakeupInterval=" + wakeupInterval + ", pixel=" + pixel + ", label=" + label + "}";
	}
}

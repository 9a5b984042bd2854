/*
 * An interval config with a 5-minute (300,000 ms) default interval and an extra duration in
 * milliseconds, with 5000 as its fallback.
 */
package com.garrotor.advert.config;

public class HeadingConfig extends IntervalConfig {

	private long durationMs;

	HeadingConfig(String section) {
		super(section);
	}

	@Override
	void parse(String section) {
		super.parse(section);

		durationMs = ConfigParser.getLong(section, "duration", 5000);
	}

	@Override
	long defaultInterval() {
		return 5 * 60 * 1000;
	}

	public long getDurationMs() {
		return durationMs;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		// Chains to the parent's equality and hash, so the inherited interval fields count
		// alongside the duration.
		if (!super.equals(o)) return false;

		HeadingConfig that = (HeadingConfig) o;

		return durationMs == that.durationMs;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (int) (durationMs ^ (durationMs >>> 32));
		return result;
	}
}

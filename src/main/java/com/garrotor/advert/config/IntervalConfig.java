package com.garrotor.advert.config;

/**
 * A section that runs on a period: "interval" in ms, the subclass's default when missing.
 */
public abstract class IntervalConfig extends BaseConfig {

	private long interval;

	IntervalConfig(String section) {
		super(section);
	}

	abstract long defaultInterval();

	@Override
	void parse(String section) {
		super.parse(section);
		interval = ConfigParser.getLong(section, "interval", defaultInterval());
	}

	public long getInterval() {
		return interval;
	}

	@Override
	public boolean equals(Object o) {
		return super.equals(o) && interval == ((IntervalConfig) o).interval;
	}

	@Override
	public int hashCode() {
		return 31 * super.hashCode() + (int) (interval ^ (interval >>> 32));
	}
}

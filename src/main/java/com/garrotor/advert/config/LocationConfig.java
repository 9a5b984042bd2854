/*
 * Parses location-tracking settings on top of BaseConfig: sampling intervals for foreground and
 * background with separate low-battery values, sampling durations, an accuracy limit, a provider
 * source for each app state, a dwell threshold and a Fibonacci limit. Durations go through
 * ConfigParser.getBoundedLong with 1000 as the bound argument. The per-state durations stay -1
 * unless the section sets them. Fields are fixed after parse and read through getters, and equals
 * and hashCode cover every field together with the parent's.
 */
package com.garrotor.advert.config;

import android.text.TextUtils;

public class LocationConfig extends BaseConfig {

	private long foregroundIntervalMs;
	private long backgroundIntervalMs;
	private long foregroundLowBatteryIntervalMs;
	private long backgroundLowBatteryIntervalMs;
	private long durationMs;
	private long foregroundDurationMs;
	private long backgroundDurationMs;
	private boolean forceAlternative;
	private int accuracyLimit;
	private int foregroundSource;
	private int backgroundSource;
	private int dwellThreshold;
	private int fibonacciLimit;

	LocationConfig(String section) {
		super(section);
	}

	@Override
	void parse(String section) {
		// Parent fields are parsed first so that super.equals and super.hashCode see them.
		super.parse(section);
		// Fallbacks are 300000 ms (5 minutes) for the normal intervals and 30 * 60 * 1000 =
		// 1,800,000 ms (30 minutes) for the low-battery ones.
		this.foregroundIntervalMs = ConfigParser.getLong(section, "foreground", 300000);
		this.backgroundIntervalMs = ConfigParser.getLong(section, "background", 300000);
		this.foregroundLowBatteryIntervalMs = ConfigParser.getLong(section, "foreground_low_batt", 30 * 60 * 1000);
		this.backgroundLowBatteryIntervalMs = ConfigParser.getLong(section, "background_low_batt", 30 * 60 * 1000);
		this.durationMs = ConfigParser.getBoundedLong(section, "duration", 5000, 1000);
		// The raw read with a -1 fallback marks the value as unset; only a value above -1 is read
		// again through the bounded reader, still with -1 as its fallback.
		this.foregroundDurationMs = ConfigParser.getRawLong(section, "foreground_duration", -1);
		if (foregroundDurationMs > -1) {
			foregroundDurationMs = ConfigParser.getBoundedLong(section, "foreground_duration", -1, 1000);
		}
		this.backgroundDurationMs = ConfigParser.getRawLong(section, "background_duration", -1);
		if (backgroundDurationMs > -1) {
			backgroundDurationMs = ConfigParser.getBoundedLong(section, "background_duration", -1, 1000);
		}
		this.forceAlternative = ConfigParser.getBoolean(section, "force_alternative", false);
		// These integers come from strings through ConfigParser.parseInt with fallbacks of -1 for
		// the accuracy limit, 50 for the dwell threshold and 10 for the Fibonacci limit.
		this.accuracyLimit = ConfigParser.parseInt(ConfigParser.getString(section, "accuracy_limit", false, true), -1);
		// Both sources fall back to 1, the same code that "gps" maps to.
		this.foregroundSource = parseSource(ConfigParser.getString(section, "foreground_source", false, true), 1);
		this.backgroundSource = parseSource(ConfigParser.getString(section, "background_source", false, true), 1);
		this.dwellThreshold = ConfigParser.parseInt(ConfigParser.getString(section, "dwell_threshold", false, true), 50);
		this.fibonacciLimit = ConfigParser.parseInt(ConfigParser.getString(section, "fibonacci_limit", false, true), 10);
	}

	/**
	 * Maps a provider name to a code without regard to case: "network" is 0, "gps" is 1 and
	 * "passive" is 2. An empty, null or unknown name returns defaultSource, so "GPS" gives 1 and
	 * "wifi" gives the default.
	 */
	private int parseSource(String value, int defaultSource) {
		int source = defaultSource;

		if (!TextUtils.isEmpty(value)) {
			if ("gps".equalsIgnoreCase(value)) {
				source = 1;
			} else if ("network".equalsIgnoreCase(value)) {
				source = 0;
			} else if ("passive".equalsIgnoreCase(value)) {
				source = 2;
			}
		}

		return source;
	}

	public long getForegroundIntervalMs() {
		return foregroundIntervalMs;
	}

	public long getBackgroundIntervalMs() {
		return backgroundIntervalMs;
	}

	public long getForegroundLowBatteryIntervalMs() {
		return foregroundLowBatteryIntervalMs;
	}

	public long getBackgroundLowBatteryIntervalMs() {
		return backgroundLowBatteryIntervalMs;
	}

	public long getDurationMs() {
		return durationMs;
	}

	public long getForegroundDurationMs() {
		return foregroundDurationMs;
	}

	public long getBackgroundDurationMs() {
		return backgroundDurationMs;
	}

	public boolean isForceAlternative() {
		return forceAlternative;
	}

	public int getAccuracyLimit() {
		return accuracyLimit;
	}

	public int getForegroundSource() {
		return foregroundSource;
	}

	public int getBackgroundSource() {
		return backgroundSource;
	}

	public int getDwellThreshold() {
		return dwellThreshold;
	}

	public int getFibonacciLimit() {
		return fibonacciLimit;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		LocationConfig that = (LocationConfig) o;

		if (foregroundIntervalMs != that.foregroundIntervalMs) return false;
		if (backgroundIntervalMs != that.backgroundIntervalMs) return false;
		if (foregroundLowBatteryIntervalMs != that.foregroundLowBatteryIntervalMs) return false;
		if (backgroundLowBatteryIntervalMs != that.backgroundLowBatteryIntervalMs) return false;
		if (durationMs != that.durationMs) return false;
		if (foregroundDurationMs != that.foregroundDurationMs) return false;
		if (backgroundDurationMs != that.backgroundDurationMs) return false;
		if (forceAlternative != that.forceAlternative) return false;
		if (accuracyLimit != that.accuracyLimit) return false;
		if (foregroundSource != that.foregroundSource) return false;
		if (backgroundSource != that.backgroundSource) return false;
		if (dwellThreshold != that.dwellThreshold) return false;
		return fibonacciLimit == that.fibonacciLimit;

	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// Each long is folded to an int by XORing its upper and lower 32 bits before the
		// 31-multiplier step.
		result = 31 * result + (int) (foregroundIntervalMs ^ (foregroundIntervalMs >>> 32));
		result = 31 * result + (int) (backgroundIntervalMs ^ (backgroundIntervalMs >>> 32));
		result = 31 * result + (int) (foregroundLowBatteryIntervalMs ^ (foregroundLowBatteryIntervalMs >>> 32));
		result = 31 * result + (int) (backgroundLowBatteryIntervalMs ^ (backgroundLowBatteryIntervalMs >>> 32));
		result = 31 * result + (int) (durationMs ^ (durationMs >>> 32));
		result = 31 * result + (int) (foregroundDurationMs ^ (foregroundDurationMs >>> 32));
		result = 31 * result + (int) (backgroundDurationMs ^ (backgroundDurationMs >>> 32));
		result = 31 * result + (forceAlternative ? 1 : 0);
		// Int fields are added directly, with no folding.
		result = 31 * result + accuracyLimit;
		result = 31 * result + foregroundSource;
		result = 31 * result + backgroundSource;
		result = 31 * result + dwellThreshold;
		result = 31 * result + fibonacciLimit;
		return result;
	}
}

/*
 * Turns the section's "level" string into an android.util.Log priority constant, which is then
 * only read through getLogLevel.
 */
package com.garrotor.advert.config;

import android.util.Log;

public class LogLevelConfig extends ConfigEntry {

	private int logLevel;

	LogLevelConfig(String section) {
		super(section);
	}

	@Override
	void parse(String section) {
		String logLevelStr = ConfigParser.getString(section, "level", false, true);

		// Matches without regard to case: "info", "warning" and "error" become INFO, WARN and
		// ERROR. Anything else becomes INFO, including null or "warn", because equalsIgnoreCase
		// returns false for those.
		if ("info".equalsIgnoreCase(logLevelStr)) {
			logLevel = Log.INFO;
		} else if ("warning".equalsIgnoreCase(logLevelStr)) {
			logLevel = Log.WARN;
		} else if ("error".equalsIgnoreCase(logLevelStr)) {
			logLevel = Log.ERROR;
		} else {
			logLevel = Log.INFO;
		}
	}

	public int getLogLevel() {
		return logLevel;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		LogLevelConfig that = (LogLevelConfig) o;

		return logLevel == that.logLevel;
	}

	@Override
	public int hashCode() {
		// The priority constant itself serves as the hash, which keeps it consistent with equals.
		return logLevel;
	}
}

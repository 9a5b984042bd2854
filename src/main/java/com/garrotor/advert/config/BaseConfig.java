package com.garrotor.advert.config;

/**
 * Base of a config section with an enabled flag ("enabled", default on) and a location precision
 * ("precision", default -1 = not set).
 */
public class BaseConfig extends ConfigEntry {

	private boolean enabled;
	private int precision;

	BaseConfig(String section) {
		super(section);
	}

	@Override
	void parse(String section) {
		enabled = ConfigParser.getBoolean(section, "enabled", true);
		precision = ConfigParser.parseInt(ConfigParser.getString(section, "precision", false, true), -1);
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean getValue() {
		return enabled;
	}

	public int getPrecision() {
		return precision;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		BaseConfig that = (BaseConfig) o;
		return enabled == that.enabled && precision == that.precision;
	}

	@Override
	public int hashCode() {
		return 31 * (enabled ? 1 : 0) + precision;
	}
}

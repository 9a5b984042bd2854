package com.garrotor.advert.config;

/**
 * Base of the payload field-selection models: each field flag is a boolean key of the section,
 * on by default.
 */
abstract class FlagConfig extends BaseConfig {

	private String section;

	FlagConfig(String section) {
		super(section);
	}

	@Override
	void parse(String section) {
		super.parse(section);
		this.section = section;
	}

	boolean flag(String key) {
		return ConfigParser.getBoolean(section, key, true);
	}

	@Override
	public boolean equals(Object o) {
		return super.equals(o) && String.valueOf(section).equals(String.valueOf(((FlagConfig) o).section));
	}

	@Override
	public int hashCode() {
		return 31 * super.hashCode() + String.valueOf(section).hashCode();
	}
}

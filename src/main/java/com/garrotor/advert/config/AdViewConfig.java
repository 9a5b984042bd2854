package com.garrotor.advert.config;

/**
 * Template base URL section: the ad template base URL ("url") that AdViewSettings stores.
 */
public class AdViewConfig extends ConfigEntry {

	private String settings;

	AdViewConfig(String section) {
		super(section);
	}

	@Override
	void parse(String section) {
		settings = ConfigParser.getString(section, "url", false, true);
	}

	public String getSettings() {
		return settings;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof AdViewConfig && (settings == null ? ((AdViewConfig) o).settings == null : settings.equals(((AdViewConfig) o).settings));
	}

	@Override
	public int hashCode() {
		return settings != null ? settings.hashCode() : 0;
	}
}

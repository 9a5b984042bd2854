package com.garrotor.advert.config;

/**
 * Template base URL section: the ad template base URL ("url") that AdViewSettings stores.
 */
public class AdViewConfig extends ConfigEntry {

	private String url;

	AdViewConfig(String section) {
		super(section);
	}

	@Override
	void parse(String section) {
		url = ConfigParser.getString(section, "url", false, true);
	}

	public String getUrl() {
		return url;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof AdViewConfig && (url == null ? ((AdViewConfig) o).url == null : url.equals(((AdViewConfig) o).url));
	}

	@Override
	public int hashCode() {
		return url != null ? url.hashCode() : 0;
	}
}

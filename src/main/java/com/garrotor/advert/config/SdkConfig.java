package com.garrotor.advert.config;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Data collection and delivery: enabled flag, delivery interval ("interval", default 1 h), the
 * delivery "endpoint" (else {@link #defaultEndpoint}) and the "regions" (comma-separated country
 * codes) where collection runs; no regions means everywhere.
 */
public class SdkConfig extends IntervalConfig {

	/** The endpoint of the built-in or last resolved config. */
	public static String defaultEndpoint;

	private String endpoint;
	private String regions;
	private boolean regionAllowed;

	SdkConfig(String section) {
		super(section);
	}

	@Override
	long defaultInterval() {
		return 60 * 60 * 1000;
	}

	@Override
	void parse(String section) {
		super.parse(section);
		endpoint = ConfigParser.getString(section, "endpoint", false, true);
		regions = ConfigParser.getString(section, "regions", false, true);
		update();
	}

	/** Re-evaluates the region rule for the current locale. */
	public void update() {
		String country = Locale.getDefault().getCountry();
		regionAllowed = TextUtils.isEmpty(regions)
				|| (!TextUtils.isEmpty(country) && ("," + regions.toUpperCase(Locale.US).replace(" ", "") + ",").contains("," + country.toUpperCase(Locale.US) + ","));
	}

	@Override
	public boolean isEnabled() {
		return super.isEnabled() && regionAllowed;
	}

	@Override
	public boolean getValue() {
		return isEnabled();
	}

	public String getEndpoint() {
		return TextUtils.isEmpty(endpoint) ? defaultEndpoint : endpoint;
	}

	@Override
	public boolean equals(Object o) {
		if (!super.equals(o)) return false;
		SdkConfig that = (SdkConfig) o;
		return TextUtils.equals(endpoint, that.endpoint) && TextUtils.equals(regions, that.regions);
	}

	@Override
	public int hashCode() {
		return 31 * super.hashCode() + (endpoint != null ? endpoint.hashCode() : 0);
	}
}

/*
 * Parses ten independent boolean feature flags from a config section and exposes each through a
 * getter. Supplemental data, configuration and the swirl beacon are passed false as their
 * fallback, and the other seven are passed true. equals and hashCode compare all ten flags, so two
 * parsed sections are equal exactly when every flag matches.
 */
package com.garrotor.advert.config;

public class FeatureFlagsConfig extends ConfigEntry {

	private boolean supplementalData;
	private boolean configuration;
	private boolean adcel;
	private boolean cls;
	private boolean jsError;
	private boolean swirlBeacon;
	private boolean expandAd;
	private boolean mraidDownload;
	private boolean githubVersionCheck;
	private boolean adTrack;

	FeatureFlagsConfig(String section) {
		super(section);
	}

	@Override
	void parse(String section) {
		// The third argument of each getBoolean call is the fallback given to ConfigParser for
		// that key; the keys are snake_case forms of the field names.
		this.supplementalData = ConfigParser.getBoolean(section, "supplemental_data", false);
		this.configuration = ConfigParser.getBoolean(section, "configuration", false);
		this.adcel = ConfigParser.getBoolean(section, "adcel", true);
		this.cls = ConfigParser.getBoolean(section, "cls", true);
		this.jsError = ConfigParser.getBoolean(section, "js_error", true);
		this.swirlBeacon = ConfigParser.getBoolean(section, "swirl_beacon", false);
		this.expandAd = ConfigParser.getBoolean(section, "expand_ad", true);
		this.mraidDownload = ConfigParser.getBoolean(section, "mraid_download", true);
		this.githubVersionCheck = ConfigParser.getBoolean(section, "github_version_check", true);
		this.adTrack = ConfigParser.getBoolean(section, "ad_track", true);
	}

	public boolean isSupplementalData() {
		return supplementalData;
	}

	public boolean isConfiguration() {
		return configuration;
	}

	public boolean isAdcel() {
		return adcel;
	}

	public boolean isCls() {
		return cls;
	}

	public boolean isJsError() {
		return jsError;
	}

	public boolean isSwirlBeacon() {
		return swirlBeacon;
	}

	public boolean isExpandAd() {
		return expandAd;
	}

	public boolean isMraidDownload() {
		return mraidDownload;
	}

	public boolean isGithubVersionCheck() {
		return githubVersionCheck;
	}

	public boolean isAdTrack() {
		return adTrack;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		FeatureFlagsConfig that = (FeatureFlagsConfig) o;

		if (supplementalData != that.supplementalData) return false;
		if (configuration != that.configuration) return false;
		if (adcel != that.adcel) return false;
		if (cls != that.cls) return false;
		if (jsError != that.jsError) return false;
		if (swirlBeacon != that.swirlBeacon) return false;
		if (expandAd != that.expandAd) return false;
		if (mraidDownload != that.mraidDownload) return false;
		// adTrack is checked before githubVersionCheck here and in hashCode; a new flag must go
		// into both methods so that equal objects keep equal hashes.
		if (adTrack != that.adTrack) return false;
		return githubVersionCheck == that.githubVersionCheck;
	}

	@Override
	public int hashCode() {
		// Uses the usual 31-multiplier scheme with 1 or 0 for each flag; for example, only
		// githubVersionCheck true gives 1, and only adTrack true gives 31.
		int result = (supplementalData ? 1 : 0);
		result = 31 * result + (configuration ? 1 : 0);
		result = 31 * result + (adcel ? 1 : 0);
		result = 31 * result + (cls ? 1 : 0);
		result = 31 * result + (jsError ? 1 : 0);
		result = 31 * result + (swirlBeacon ? 1 : 0);
		result = 31 * result + (expandAd ? 1 : 0);
		result = 31 * result + (mraidDownload ? 1 : 0);
		result = 31 * result + (adTrack ? 1 : 0);
		result = 31 * result + (githubVersionCheck ? 1 : 0);
		return result;
	}
}

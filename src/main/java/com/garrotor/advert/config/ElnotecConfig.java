/*
 * Reads the Elnotec settings from a config section: an API key plus switches for enabling Elnotec,
 * muting the Bluetooth alert and limiting targeting. Values are set once in parse and only read
 * afterwards, and equals and hashCode cover all four fields.
 */
package com.garrotor.advert.config;

import android.text.TextUtils;

public class ElnotecConfig extends ConfigEntry {

	private boolean elnotecEnabled;
	private String apiKey;
	private boolean muteBluetoothAlert;
	private boolean targetingLimited;

	ElnotecConfig(String section) {
		super(section);
	}

	@Override
	void parse(String section) {
		apiKey = ConfigParser.getString(section, "apikey", false, true);
		// A null or empty key becomes the placeholder "N/A", so after parse getApiKey never
		// returns null or empty.
		if (TextUtils.isEmpty(apiKey)) {
			apiKey = "N/A";
		}
		// Elnotec and alert muting are passed true as their fallback, and targeting limits false.
		elnotecEnabled = ConfigParser.getBoolean(section, "elnotec", true);
		muteBluetoothAlert = ConfigParser.getBoolean(section, "mute_bluetooth_alert", true);
		targetingLimited = ConfigParser.getBoolean(section, "targeting_limited", false);
	}

	public boolean isElnotecEnabled() {
		return elnotecEnabled;
	}

	public String getApiKey() {
		return apiKey;
	}

	public boolean isMuteBluetoothAlert() {
		return muteBluetoothAlert;
	}

	public boolean isTargetingLimited() {
		return targetingLimited;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ElnotecConfig that = (ElnotecConfig) o;

		if (elnotecEnabled != that.elnotecEnabled) return false;
		if (muteBluetoothAlert != that.muteBluetoothAlert) return false;
		if (targetingLimited != that.targetingLimited) return false;
		return apiKey != null ? apiKey.equals(that.apiKey) : that.apiKey == null;
	}

	@Override
	public int hashCode() {
		int result = (elnotecEnabled ? 1 : 0);
		result = 31 * result + (apiKey != null ? apiKey.hashCode() : 0);
		result = 31 * result + (muteBluetoothAlert ? 1 : 0);
		result = 31 * result + (targetingLimited ? 1: 0);
		return result;
	}
}

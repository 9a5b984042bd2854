/*
 * Parses the section's "mode" string into an int code without regard to case: "off" is 0, "on" is
 * 1 and "paused" is 2. A missing, empty or unknown value leaves the code at -1.
 */
package com.garrotor.advert.config;

import android.text.TextUtils;

public class ModeConfig extends ConfigEntry {

	private int mode;

	ModeConfig(String section) {
		super(section);
	}

	@Override
	void parse(String section) {
		// Reset first, so a reparse with an empty value does not keep an earlier mode.
		mode = -1;
		String modeValue = ConfigParser.getString(section, "mode", false, true);

		if (!TextUtils.isEmpty(modeValue)) {
			String s = modeValue.toLowerCase();

			if ("off".equalsIgnoreCase(s)) {
				mode = 0;
			} else if ("on".equalsIgnoreCase(s)) {
				mode = 1;
			} else if ("paused".equalsIgnoreCase(s)) {
				mode = 2;
			} else {
				mode = -1;
			}
		}
	}

	public int getMode() {
		return mode;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ModeConfig that = (ModeConfig) o;

		return mode == that.mode;
	}

	@Override
	public int hashCode() {
		return mode;
	}

}

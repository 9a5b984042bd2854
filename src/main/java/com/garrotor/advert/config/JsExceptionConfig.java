/*
 * Reads whether JavaScript exception reporting is on and which URL to report to. When the section
 * gives no URL a built-in default is used, and the result goes through LocationUtils.formatUrl
 * before it is stored.
 */
package com.garrotor.advert.config;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.garrotor.advert.internal.LocationUtils;

public class JsExceptionConfig extends ConfigEntry {

	private boolean jsExceptionEnabled;
	private String jsExceptionUrl;

	JsExceptionConfig(String section) {
		super(section);
	}

	@Override
	void parse(String section) {
		// The enable flag is passed false as its fallback.
		jsExceptionEnabled = ConfigParser.getBoolean(section, "js_exception", false);
		String jsExceptionUrl = ConfigParser.getString(section, "js_exception", false, true);

		// Only a null or empty value is swapped for the default; any other string is kept as given
		// before formatting.
		jsExceptionUrl = TextUtils.isEmpty(jsExceptionUrl) ? "http://tracking.example/t" : jsExceptionUrl;

		this.jsExceptionUrl = LocationUtils.formatUrl(jsExceptionUrl);
	}

	public boolean isJsExceptionEnabled() {
		// Enabled only when the flag is set and the formatted URL is non-empty, so a null or empty
		// result from formatUrl turns reporting off.
		return jsExceptionEnabled && !TextUtils.isEmpty(jsExceptionUrl);
	}

	@Nullable
	public String getJsExceptionUrl() {
		return jsExceptionUrl;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		JsExceptionConfig that = (JsExceptionConfig) o;

		if (jsExceptionEnabled != that.jsExceptionEnabled) return false;
		return jsExceptionUrl != null ? jsExceptionUrl.equals(that.jsExceptionUrl) : that.jsExceptionUrl == null;
	}

	@Override
	public int hashCode() {
		int result = (jsExceptionEnabled ? 1 : 0);
		result = 31 * result + (jsExceptionUrl != null ? jsExceptionUrl.hashCode() : 0);
		return result;
	}

}

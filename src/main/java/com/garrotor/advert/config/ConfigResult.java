/*
 * Carries the outcome of one config load: the result code, the raw and parsed config, the config
 * it replaced, the response status and any error text. Callers fill it through the setters, then
 * read hasError to tell failure from success.
 */
package com.garrotor.advert.config;

import android.text.TextUtils;

import com.garrotor.advert.AdLoader;

/**
 * The outcome of a config load: result code 0 = new config stored, 1 = unchanged, -1 = error.
 */
public class ConfigResult implements AdLoader.Response, AdLoader.FailureType {

	private int resultCode;
	private String errorMessage;
	private String rawConfig;
	private RemoteConfig config;
	private RemoteConfig previousConfig;
	private int statusCode;
	private String statusMessage;

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getRawConfig() {
		return rawConfig;
	}

	public void setRawConfig(String rawConfig) {
		this.rawConfig = rawConfig;
	}

	public RemoteConfig getConfig() {
		return config;
	}

	public void setConfig(RemoteConfig config) {
		this.config = config;
	}

	/** The config in use before a new one was stored (result code 0). */
	public RemoteConfig getPreviousConfig() {
		return previousConfig;
	}

	public void setPreviousConfig(RemoteConfig previousConfig) {
		this.previousConfig = previousConfig;
	}

	/**
	 * The status code and message have no getters here; only toString shows them.
	 */
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	/**
	 * Counts as an error on code -1 or on any non-empty message, so a code 0 or 1 result that
	 * still carries error text also reports true.
	 */
	public boolean hasError() {
		return resultCode == -1 || !TextUtils.isEmpty(errorMessage);
	}

	@Override
	public String toString() {
		return "ConfigResult{" + resultCode + ", status " + statusCode + " " + statusMessage + ", error " + errorMessage + "}";
	}
}

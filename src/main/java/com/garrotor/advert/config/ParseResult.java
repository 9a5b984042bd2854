package com.garrotor.advert.config;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of parsing a config response: the config built and the validation errors found.
 */
class ParseResult {

	RemoteConfig config;
	private final List<String> errors = new ArrayList<>();

	void addError(String error) {
		errors.add(error);
	}

	boolean isValid() {
		return config != null && errors.isEmpty();
	}
}

package com.garrotor.advert.config;

/**
 * Base of a config section object; the constructor parses the section text.
 */
public abstract class ConfigEntry {

	ConfigEntry(String section) {
		parse(section);
	}

	abstract void parse(String section);
}

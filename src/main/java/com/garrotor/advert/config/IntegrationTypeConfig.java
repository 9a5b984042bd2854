package com.garrotor.advert.config;

/**
 * Integration type payload model; the payload always holds all four lists.
 */
public class IntegrationTypeConfig extends FlagConfig {

	IntegrationTypeConfig(String section) {
		super(section);
	}
}

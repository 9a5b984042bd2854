package com.garrotor.advert.config;

/**
 * The raw JSON text of each section under "configs"; empty when the response lacks it.
 */
public class ConfigSections {

	public String locationConfig;
	public String batteryConfig;
	public String deviceConfig;
	public String demographicsConfig;
	public String settingsConfig;
	public String headingConfig;
	public String processesConfig;
	public String suppDataConfig;
	public String viewabilityConfig;
	public String refreshConfig;
	public String adAttributionConfig;
	public String swirlConfig;
	public String logConfig;
	public String elnotecConfig;
	public String reportConfig;
	public String proxyConfig;
	public String templateBaseUrlConfig;
	public String applicationDetailsConfig;
	public String generalConfig;
	public String integrationTypeConfig;
}

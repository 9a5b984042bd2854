/*
 * Holds the parsed remote config: the response status, the raw JSON text of each section and the
 * typed objects built from it. initialize must run before the getters, which return null until
 * then; it turns every section text into typed objects, with some sections feeding two objects,
 * and several getters return the same object under different names.
 */
package com.garrotor.advert.config;

/**
 * The parsed remote config: the response status, the raw sections and, after {@link #initialize()},
 * one typed object per section.
 */
public class RemoteConfig {

	public ResponseStatus status;
	public ConfigSections sections;

	private LocationConfig locationConfig;
	private LowThresholdConfig batteryConfig;
	private DeviceConfig deviceConfig;
	private DemographicsItemConfig demographicsConfig;
	private SettingsItemConfig settingsConfig;
	private HeadingConfig headingConfig;
	private NoIntervalConfig processesConfig;
	private SdkConfig suppDataConfig;
	private SdkConfig viewabilityConfig;
	private IntervalConfig refreshConfig;
	private AdConfig adAttributionConfig;
	private PingConfig swirlConfig;
	private LogLevelConfig logConfig;
	private ElnotecConfig elnotecConfig;
	private JsExceptionConfig reportConfig;
	private BaseConfig proxyConfig;
	private AdViewConfig templateBaseUrlConfig;
	private DailyConfig applicationDetailsConfig;
	private FeatureFlagsConfig generalConfig;
	private ModeConfig modeConfig;
	private IntegrationConfig integrationConfig;
	private PayloadFields payloadFields;

	/**
	 * The payload field-selection models, found by their class.
	 */
	public static class PayloadFields {
		public LocationFieldsConfig locationConfig;
		public BatteryFieldsConfig batteryConfig;
		public DeviceFieldsConfig deviceConfig;
		public DemographicsFieldsConfig demographicsConfig;
		public SettingsConfig settingsConfig;
		public HeadingFieldsConfig headingConfig;
		public ApplicationDetailsConfig applicationDetailsConfig;
		public IntegrationTypeConfig integrationTypeConfig;
	}

	/** Builds the section objects; a missing section gets its defaults. */
	void initialize() {
		// A null sections field is swapped for an empty ConfigSections whose null texts make every
		// object take its defaults instead of failing.
		ConfigSections s = sections != null ? sections : new ConfigSections();
		locationConfig = new LocationConfig(s.locationConfig);
		batteryConfig = new LowThresholdConfig(s.batteryConfig);
		deviceConfig = new DeviceConfig(s.deviceConfig);
		demographicsConfig = new DemographicsItemConfig(s.demographicsConfig);
		settingsConfig = new SettingsItemConfig(s.settingsConfig);
		headingConfig = new HeadingConfig(s.headingConfig);
		processesConfig = new NoIntervalConfig(s.processesConfig);
		// The supplemental-data and viewability sections share the SdkConfig type: hourly default
		// interval, endpoint and region rule; the region check reads the device locale once, at
		// construction, until update is called again.
		suppDataConfig = new SdkConfig(s.suppDataConfig);
		viewabilityConfig = new SdkConfig(s.viewabilityConfig);
		// The refresh section has no class of its own; this anonymous subclass only sets the
		// one-day default interval of 86,400,000 ms.
		refreshConfig = new IntervalConfig(s.refreshConfig) {
			@Override
			long defaultInterval() {
				return 24 * 60 * 60 * 1000;
			}
		};
		adAttributionConfig = new AdConfig(s.adAttributionConfig);
		swirlConfig = new PingConfig(s.swirlConfig);
		logConfig = new LogLevelConfig(s.logConfig);
		elnotecConfig = new ElnotecConfig(s.elnotecConfig);
		reportConfig = new JsExceptionConfig(s.reportConfig);
		proxyConfig = new BaseConfig(s.proxyConfig);
		templateBaseUrlConfig = new AdViewConfig(s.templateBaseUrlConfig);
		applicationDetailsConfig = new DailyConfig(s.applicationDetailsConfig);
		// The general section's text feeds both the feature flags and the mode object.
		generalConfig = new FeatureFlagsConfig(s.generalConfig);
		modeConfig = new ModeConfig(s.generalConfig);
		// The integration-type section gives this object its interval (one day when missing) and
		// also feeds the payload's IntegrationTypeConfig below.
		integrationConfig = new IntegrationConfig(s.integrationTypeConfig);
		// Each payload field model re-reads the same section text as the interval object built
		// above it, so one section carries both its timing values and its field flags.
		payloadFields = new PayloadFields();
		payloadFields.locationConfig = new LocationFieldsConfig(s.locationConfig);
		payloadFields.batteryConfig = new BatteryFieldsConfig(s.batteryConfig);
		payloadFields.deviceConfig = new DeviceFieldsConfig(s.deviceConfig);
		payloadFields.demographicsConfig = new DemographicsFieldsConfig(s.demographicsConfig);
		payloadFields.settingsConfig = new SettingsConfig(s.settingsConfig);
		payloadFields.headingConfig = new HeadingFieldsConfig(s.headingConfig);
		payloadFields.applicationDetailsConfig = new ApplicationDetailsConfig(s.applicationDetailsConfig);
		payloadFields.integrationTypeConfig = new IntegrationTypeConfig(s.integrationTypeConfig);
	}

	public LocationConfig getLocationConfig() {
		return locationConfig;
	}

	public LowThresholdConfig getBatteryConfig() {
		return batteryConfig;
	}

	public DeviceConfig getDeviceConfig() {
		return deviceConfig;
	}

	public DemographicsItemConfig getDemographicsConfig() {
		return demographicsConfig;
	}

	public SettingsItemConfig getSettingsConfig() {
		return settingsConfig;
	}

	public HeadingConfig getHeadingConfig() {
		return headingConfig;
	}

	public NoIntervalConfig getProcessesConfig() {
		return processesConfig;
	}

	public SdkConfig getSuppDataConfig() {
		return suppDataConfig;
	}

	/** The supplemental data section: payload collection and delivery. */
	public SdkConfig getCollectionConfig() {
		return suppDataConfig;
	}

	public SdkConfig getViewabilityConfig() {
		return viewabilityConfig;
	}

	/**
	 * getRefreshConfig, getScheduleConfig and getRequestConfig all return this one object, so all
	 * three read the same interval and enabled flag.
	 */
	public IntervalConfig getRefreshConfig() {
		return refreshConfig;
	}

	/** The refresh section: the recurring config job. */
	public IntervalConfig getScheduleConfig() {
		return refreshConfig;
	}

	/** The refresh section: whether the config request runs on wake-up. */
	public IntervalConfig getRequestConfig() {
		return refreshConfig;
	}

	public AdConfig getAdAttributionConfig() {
		return adAttributionConfig;
	}

	/**
	 * Returns the same object as getAdAttributionConfig and getAdConfig; a value seen through one
	 * name is seen through all.
	 */
	public AdConfig getGeofenceConfig() {
		return adAttributionConfig;
	}

	public AdConfig getAdConfig() {
		return adAttributionConfig;
	}

	public PingConfig getSwirlConfig() {
		return swirlConfig;
	}

	public LogLevelConfig getLogConfig() {
		return logConfig;
	}

	public ElnotecConfig getElnotecConfig() {
		return elnotecConfig;
	}

	public JsExceptionConfig getReportConfig() {
		return reportConfig;
	}

	public BaseConfig getProxyConfig() {
		return proxyConfig;
	}

	public AdViewConfig getTemplateBaseUrlConfig() {
		return templateBaseUrlConfig;
	}

	/**
	 * Same object as getTemplateBaseUrlConfig.
	 */
	public AdViewConfig getAdViewConfig() {
		return templateBaseUrlConfig;
	}

	/**
	 * Only the application-details interval lives here (default one day); its field flags are in
	 * PayloadFields.applicationDetailsConfig.
	 */
	public DailyConfig getApplicationDetailsConfig() {
		return applicationDetailsConfig;
	}

	public FeatureFlagsConfig getGeneralConfig() {
		return generalConfig;
	}

	/** The SDK mode ("mode" of the general section). */
	public ModeConfig getModeConfig() {
		return modeConfig;
	}

	public IntegrationConfig getIntegrationConfig() {
		return integrationConfig;
	}

	/**
	 * Null before initialize; each initialize call replaces the holder with a new one.
	 */
	public PayloadFields getPayloadFields() {
		return payloadFields;
	}
}

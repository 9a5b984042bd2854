/*
 * Fetches the SDK's remote configuration, decrypts and validates it, keeps the last raw copy in
 * the SDK's settings store, and offers an encrypted built-in configuration as a fallback. A load
 * call records the partner keyword and optional URL override in fields, then starts a ConfigTask
 * on the thread pool. The task builds the request URL from those fields and downloads the
 * response. It derives the cipher from the device country, SDK version, package name and partner
 * keyword, and parses the JSON through parseConfigStream and parseJson. It then compares the raw
 * text with the stored copy and reports changed, unchanged or failed to the listener saved by
 * startLoad. The loading flag allows one task at a time; deliverResult or reset clears it.
 */
package com.garrotor.advert.config;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Base64InputStream;

import com.garrotor.advert.AdLoader;
import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.adattribution.SupportServiceUtils;
import com.garrotor.advert.config2.SettingsFactory;
import com.garrotor.advert.internal.EventTracker;
import com.garrotor.advert.internal.HttpClient;
import com.garrotor.advert.internal.LocationUtils;
import com.garrotor.advert.payload.AdvertisingId;
import com.garrotor.advert.payload.CipherProvider;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads remote configuration for the SDK and decrypts its bundled default. Its state is shared
 * between the caller's thread and ConfigTask, which reads partnerKeyword, configUrl, listener and
 * loading through a weak reference.
 */
public final class ConfigLoader extends CipherProvider implements AdLoader<RequestParams, AdLoader.Listener<ConfigResult, ConfigResult>> {

	private static final String CONFIG_URL = "https://sdkconfig.acme.example/config";

	/**
	 * Listener for the current request; startLoad sets it and deliverResult reads it on the main
	 * thread, and reset clears it.
	 */
	private Listener<ConfigResult, ConfigResult> listener;

	/**
	 * Set on every startLoad call. ConfigTask uses it both as a URL parameter and as part of the
	 * cipher IV, so it must stay unchanged while a task runs.
	 */
	private String partnerKeyword;

	/**
	 * Written by ConfigTask just before the connection opens.
	 */
	private String lastRequestUrl;

	/**
	 * True from a successful task launch until deliverResult or reset. While it is set, further
	 * startLoad calls return false without notifying their listener.
	 */
	private boolean loading;
	/**
	 * Field initializers run in order, so builtInConfig is still null when getBuiltInConfig runs
	 * here, and the decryption happens during construction.
	 */
	private String builtInConfig = getBuiltInConfig();

	/**
	 * Replaced only when a request carries a non-empty configUrl; an empty or null override keeps
	 * the previous value.
	 */
	private String configUrl = CONFIG_URL;

	@Override
	@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
	public boolean start(Context context, RemoteConfig config, AdvertisingId advertisingId, Listener<ConfigResult, ConfigResult> listener) {
		// The partner keyword and an optional URL override come from other SDK components. If the
		// settings component can't be reached, the default URL stays in place.
		RequestParams args = new RequestParams();
		args.partnerKeyword = SupportServiceUtils.getPartnerKeyword(context);
		SettingsFactory component = getSdkComponent(context);
		if (component != null) {
			args.configUrl = component.getAdminStore(context).getConfigUrl();
		}
		return loadConfig(context, args, listener);
	}

	/**
	 * Goes straight to startLoad so the caller's requestId reaches EventTracker; start always uses
	 * 0.
	 */
	public boolean load(Context context, RemoteConfig config, AdvertisingId advertisingId, RequestParams args, Listener<ConfigResult, ConfigResult> listener, int requestId) {
		return startLoad(context, args, listener, requestId);
	}

	public void reset(Context context) {
		// Clears the listener, so a task still running delivers nothing. The task still reports
		// requestFinished.
		synchronized (ConfigLoader.this) {
			listener = null;
			loading = false;
		}
	}

	@Override
	public int getJobId() {
		return 1000;
	}

	String buildUrl(Context context) {
		String url = configUrl;
		int queryStart = url.indexOf("?noEnc=1");
		boolean noEncryption = false;
		if (queryStart > -1) {
			noEncryption = true;
		} else {
			queryStart = url.indexOf("?");
		}
		if (queryStart > -1) {
			url = url.substring(0, queryStart);
		}
		// The builder has no scheme or path, so its string is just the query beginning with '?',
		// which is appended to the base URL.
		Uri.Builder uriBuilder = new Uri.Builder();
		uriBuilder
				.appendQueryParameter("platform", "android")
				.appendQueryParameter("osVersion", Build.VERSION.RELEASE)
				.appendQueryParameter("region", Locale.getDefault().getCountry())
				.appendQueryParameter("sdkVersion", "3.7.0")
				.appendQueryParameter("bundleID", context.getPackageName())
				.appendQueryParameter("partnerKeyword", partnerKeyword != null ? partnerKeyword : "");
		if (noEncryption) {
			uriBuilder.appendQueryParameter("noEnc", "1");
		}
		return url + uriBuilder.build().toString();
	}

	private boolean loadConfig(Context context, RequestParams args, Listener<ConfigResult, ConfigResult> listener) {
		return startLoad(context, args, listener, 0);
	}

	/**
	 * Returns true only if a task was launched. The fields are overwritten even when the call is
	 * rejected because a load is running or the keyword is empty.
	 */
	private boolean startLoad(Context context, RequestParams args, Listener<ConfigResult, ConfigResult> listener, int requestId) {
		boolean success = false;
		partnerKeyword = args.partnerKeyword;
		if (!TextUtils.isEmpty(args.configUrl)) {
			configUrl = args.configUrl;
		}
		boolean noPartnerKeyword = TextUtils.isEmpty(partnerKeyword);
		// An empty partner keyword blocks the request, because the cipher IV depends on it.
		if (!loading && !noPartnerKeyword) {
			loading = true;
			this.listener = listener;
			try {
				new ConfigTask(context, this, requestId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				success = true;
			} catch (Throwable t) {
				loading = false;
				ConfigResult result = new ConfigResult();
				result.setResultCode(-1);
				result.setErrorMessage(t.getMessage());
				listener.onFailure(result);
				EventTracker.getInstance().requestFinished(requestId);
			}
		}
		return success;
	}

	/**
	 * Returns the last stored response only if it parses and every section isValidConfig requires
	 * is present; otherwise it returns null.
	 */
	public RemoteConfig getConfig(Context context) {
		return readConfig(context);
	}

	/**
	 * Caches the result. An empty or failed decryption stays null, so a later call tries again.
	 */
	String getBuiltInConfig() {
		if (TextUtils.isEmpty(builtInConfig)) {
			builtInConfig = decrypt("EePPUS+08Nvw4A3LwDqogTM12c9GJl2ZHkLflBGR1XHfAisVkduSrkKeRKJokYxiCxYWSdwB2s3RRkwFLT/zg46rnpvssd5KmEgqRn1v6YdnrvUFcjDIvozMNG4rUSVu3sRanXm3IJaps1b1UjJVi7tJnojeYH3ee5nInBTmY9KeceU+s/O9yI0uPDzPlvIbmTw4vRsxBoBEkaW9zea4gWu7zg0IQ4Ttp8wYgo/XraVgalJ81E2GndJ5UsRj5TjUj31wlz1eX1Qg5JFkSbgZp9GdI07cIGtEe8Qc3Eln//EchLYPnFlTA2Slb3eEb/AXZ2lx6tD1BgfwyGOBhcn9pdjndqHxpDnFZK5luGSkVLCVFHrDIetU9DLBV/8hnnpb7OR7S7DngJPLcLrkxvsZTzKn79P46PibL47vrq/l0renaW4ejpZZW7Zlwue5TyC2XXsqwA7WOYPv4dsWlLNfMxjB6DK+0R0SJOlxcFhrjbomWdQma/cv270aDaJkiZTCElmMlU6lsMlyIUrD9MDdMLGfiNIxZO6PCBlrE9kw9h3QPzVFBOfniNPLofqdPYn9WXwMS7TCigHvxkpoAFjpvAPPbffuu6voNilUBgqc4G6BRYzXOkS8vcFuqSK9V5fXwNyzQBaafRCYcifSHoGbCouuoPCsK/kszeWrIQ3TalpSjQrjCGIbPJjViiCbHl4V03MxhOw4HDVanRvDzUJP7SjqcNcIDoE2kr168eZ4pYef94bHXAfEyrVK7ZnJE9Koa29WAEa/OSNFLld2zBfw5DLGbcgVJgSXLNGDIvfUIFOJHyE1A1bylTdG743FLkpt+RtX1TfNdsIrbpOmwju7l0avDUU8uyYanEtlyTEKCX/QEQua1EH2iMTNHTBGTvNeVROGFqJdgAFH0FiM1LfAJvITyDzgHFc5C6lFxVVGKDNWATzzThCLt540LdDoi/9lhJ/D2DGGLKQ1wEzlqamxZX/PhycGaieu/X4AcYPSznrlp2/AgmbmQ9LE4gJEbyl5Tj+l/hIqmsBOU7QUyySlbBiRml+5wPm6+6vlHVd13+DI3bfrttLHbscz+sT5FwXPwdYr9Pgl69BriXt4wzgxAJ7hpOYSyH8Cv0F4p+qNxmOVP3ppnpi9yTkMYEgaZnTLA2pS50PUVA74H5fdhYCMj9VRv703bwliYg9XqUVNNnfMwAlIXQH8ogD03hLurEsb4HLmFVyiACz80Gxln5uq87wxK0FmZynCiRF2DhJrueFgSkBSuCIU0XsIDV/SJy7d8mPdHcJJ7qeHeTiLU0uqBMqpC8+JB7qRVUJ1/c32c5S9okyc8IONuuViMrqW5rj2tLOvcbmIFyEd8o5wJ0crhci1KdqCChmpPxewsQOGeJYQBHh4tTvhwQGt81SQ+N4OrhPVWHNR36fOfnu2iaAbnOT9/pZrY+9uvgv1XERc9X1k26BbMYZ03/9RwriakgJZXN6lmVR4l2zylN0VClfyFfqie8ZUDcF4dQOqOUpE7r8JNz2rSA4ULoQueNgRDgjQ2RQYh3abA+WIEvnrHbRfhnUnbR8rj0POZeagJtVC7jeEupBBWqe55LE+YoqQL/GuoxkDKqJd8vfUG2GlH7nrldGQwKSG8/+C3FgDY9FP9Sy/JMT7Wh6UgqjzzqO1Q+3xXhV/Wl27F1Ji8Tu6Y2LRueidjKs1q3ZoDrHTFe1ZAoX+60sVgd3XCcw9/7fn4Je6wRfKrf05tIlMNQkhOqrLmkImphX0exkkXbMRA8pxlGIKmlworImxst9t9V/aKSEs0Y99qjpg8ntgm9jBon7ZiYylvxO0heinJ6HgxCJBnnlwy2zrIwsWkzqHByNA9T9m2ekmzBq1HYTgGYsbD5a77IU7HiPJkkgcLaafCgOMEhe74LjvVTLsS7cKKwHB6hd+D8YPYhw1yBoIvly3vp4uZn8u9IlztjglqNHgE/dyloWu+/1hSFJ7VAoaqaWpALW42QVe5cnWDEpZZ3g8OHxXMRwojHjAnwaOHJY3jnfNvQlFQ5sSu3VMbHtqj9F4yvKk2I2j4BZBhfR+D18n3zDko7ywkejmdqtsR0LRrs+8P/wMpFJ2muf/QJiXd0/X6SAaN51fASBoHt3lDrWnO06diT2YaqBOwbIX5lrU2TknKbm/bM5s6MACDLlewb8WqyeWywynahMJTtm92xh1lHpJdyAqjoz22nnGyUezAIoYA4450e1k2L3SDYf/BqCCZyVmCuH8NhoYEToGVg4YfoRplD3uDJbgl/UYeNGlIlIC1uMZb6aqO4BZYrH8lu82Xh7Xa4Dkeu1mFGqgBAw6xEdJWdUpWy2DnVLjQAIyZduNnp1Rf2HITaxunWOaxyYxiZOhjUukk0Bs83jzpsoksRdEOM3AAZz1MXoSXNg3H7EUr74e5B6Lb/omJIb8W0CSdRcwFVcDgHi3v8QSN4jXOnBhjjuJK3dK5nMnoVBba9cU/hDVkWShhupWeanCjRBsAtU+FrADhFuy5N7Mvum2LCYr6OPqTG2Pzpq96xEH0k8pTcLdUnCbQzSnzjkqZOmmniYgvTD+wz7MMTrAgOVU/gLdiO9uSTXmej7/2Ps55JwQCmYLWte4DwvaEYNhCFFm3UGWwK6UV60ZMffC2KKs57hlkg==");
		}
		return builtInConfig;
	}

	@Nullable
	private String decrypt(@Nullable String encrypted) {
		String decryptedConfig = null;
		if (encrypted != null) {
			try {
				Cipher cipher = createCipher(Cipher.DECRYPT_MODE);
				// The literal is Base64-decoded and then decrypted with the cipher inherited from
				// CipherProvider. Any failure, including a bad key, returns null instead of
				// throwing.
				byte[] encryptedBytes = Base64.decode(encrypted, Base64.CRLF);
				decryptedConfig = new String(cipher.doFinal(encryptedBytes), "UTF-8");
			} catch (Throwable ignore) {
			}
		}
		return decryptedConfig;
	}

	@Nullable
	private String getFallbackConfig() {
		String result = null;
		try {
			// A Base64-encoded JSON literal, used only after the built-in configuration fails to
			// parse.
			result = new String(Base64.decode("eyJzdGF0dXMiOiB7ImNvZGUiOiAwLCJtZXNzYWdlIjogInN1Y2Nlc3MifSwiY29uZmlncyI6IHt9fQ==", Base64.CRLF), "UTF-8");
		} catch (Exception ignore) {
		}
		return result;
	}

	public RemoteConfig resolveConfig() {
		// A null builtInConfig makes getBytes throw inside parseBuiltInConfig, which gives null
		// here and triggers the fallback.
		RemoteConfig config = parseBuiltInConfig();
		if (config == null) {
			// If the built-in config can't be parsed, use the fallback config.
			builtInConfig = getFallbackConfig();
			config = parseBuiltInConfig();
		}
		if (config != null) {
			// Publishes the viewability endpoint of whichever configuration was parsed as the
			// SDK-wide default.
			SdkConfig.defaultEndpoint = config.getViewabilityConfig().getEndpoint();
		}
		return config;
	}

	@Nullable
	private RemoteConfig parseBuiltInConfig() {
		ConfigResult result = null;
		try {
			// Any exception, including a null builtInConfig, is swallowed, and the caller sees
			// null.
			result = parseConfigStream(new ByteArrayInputStream(builtInConfig.getBytes("UTF-8")));
		} catch (Exception ignore) {
		}
		return result != null ? result.getConfig() : null;
	}

	public static boolean isEnabled(Context context) {
		SettingsFactory component = getSdkComponent(context);
		// True only when the settings component is reachable and already holds a stored response.
		return component != null && component.getConfigRequestStore(context).hasResultKey();
	}

	@NonNull
	@VisibleForTesting
	ConfigResult parseConfigStream(InputStream inputStream) throws IOException {
		BufferedReader reader = null;
		ConfigResult result = new ConfigResult();
		String jsonString;
		try {
			reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			StringBuilder total = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				total.append(line);
			}
			jsonString = total.toString();
			// The raw text is saved before validation, so even a failed result carries it.
			result.setRawConfig(jsonString);
			ParseResult parseResult = parseJson(jsonString);
			if (!parseResult.isValid()) {
				throw new JSONException("validation error");
			}
			RemoteConfig config = parseResult.config;
			if (config.status == null) {
				ResponseStatus status = new ResponseStatus();
				status.code = -1;
				status.message = "Unknown status, status missing in response!";
				config.status = status;
			}

			result.setResultCode(-1);
			if (config.status.code == 0) {
				// Only a successful status initializes the configuration before it is exposed.
				config.initialize();
				result.setConfig(config);
				result.setResultCode(0);
			}
			// Copies the status for success and for server errors alike, so callers can read the
			// server's code and message.
			result.setStatusCode(config.status.code);
			result.setStatusMessage(config.status.message);

		} catch (Throwable t) {
			result.setResultCode(-1);
			result.setErrorMessage(t.getMessage());
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ignore) {
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException ignore) {
				}
			}
		}
		return result;
	}

	@VisibleForTesting
	@Nullable String readStoredConfig(Context context) {
		SettingsFactory component = getSdkComponent(context);
		return component != null ? component.getConfigRequestStore(context).getResultKey() : null;
	}

	@Nullable
	private RemoteConfig readConfig(Context context) {
		String configString = readStoredConfig(context);
		ConfigResult result = null;
		// Parse the result
		if (!TextUtils.isEmpty(configString)) {
			try {
				// The stored text is parsed again on each call, so each call returns a new
				// RemoteConfig.
				result = parseConfigStream(new ByteArrayInputStream(configString.getBytes("UTF-8")));
			} catch (IOException ignore) {
			}
		}
		return result != null && isValidConfig(result.getConfig()) ? result.getConfig() : null;
	}

	/**
	 * Seventeen section getters must all be non-null. A stored response that is missing any of
	 * them is treated as no stored config, and a newly required section needs a check here.
	 */
	private boolean isValidConfig(RemoteConfig config) {
		return !(config == null
				|| config.getViewabilityConfig() == null
				|| config.getProcessesConfig() == null
				|| config.getSuppDataConfig() == null
				|| config.getSwirlConfig() == null
				|| config.getDemographicsConfig() == null
				|| config.getDeviceConfig() == null
				|| config.getBatteryConfig() == null
				|| config.getSettingsConfig() == null
				|| config.getTemplateBaseUrlConfig() == null
				|| config.getElnotecConfig() == null
				|| config.getAdAttributionConfig() == null
				|| config.getReportConfig() == null
				|| config.getLogConfig() == null
				|| config.getHeadingConfig() == null
				|| config.getRefreshConfig() == null
				|| config.getProxyConfig() == null
				|| config.getGeneralConfig() == null);
	}

	@VisibleForTesting
	void storeConfig(Context context, String config) {
		SettingsFactory component = getSdkComponent(context);
		if (component != null) {
			// Saves the raw text and commits it synchronously on the background thread, before the
			// listener hears of the change.
			component.getConfigRequestStore(context).edit(context).setResultKey(config).commit();
		}
	}

	@VisibleForTesting
	ParseResult parseJson(@NonNull String configJson) {
		ParseResult result = new ParseResult();
		JSONObject root = ConfigParser.parseObject(configJson, result);
		if (root != null) {
			String[] keys = {
					"status",
					"code",
					"message",
					"configs",
					"location_config",
					"battery_config",
					"device_config",
					"demographics_config",
					"settings_config",
					"heading_config",
					"processes_config",
					"supp_data_config",
					"viewability_config",
					"refresh_config",
					"verve_ad_attribution_config",
					"swirl_config",
					"log_config",
					"elnotec_config",
					"report_config",
					"proxy_config",
					"template_base_url_config",
					"application_details_config",
					"general_config",
					"integration_type_config"
			};
			// The same list of expected keys is checked against the parsed object and, on the next
			// calls, against the raw text.
			ConfigParser.checkKeys(root, null, Arrays.asList(keys), result);
			// Now we have valid json. Try to parse it to the config.
			RemoteConfig config = new RemoteConfig();
			ConfigParser.checkRawKeys(configJson, Arrays.asList(keys), result);
			// Get the status section:
			JSONObject status = ConfigParser.getObject(root, null, "status", result);
			ResponseStatus responseStatus = null;
			if (status != null) {
				responseStatus = new ResponseStatus();
				// The status code and message are read through ConfigParser, which records
				// problems in the result.
				responseStatus.code = ConfigParser.getInt(status, "status", "code", result);
				responseStatus.message = ConfigParser.getString(status, "status", "message", result);
			}
			config.status = responseStatus;
			// A positive status code is an error: only the status keys are checked
			if (responseStatus != null && responseStatus.code > 0) {
				ConfigParser.checkKeys(root, null, Arrays.asList("status", "code", "message"), result);
			} else {
				// Switch over all configuration objects & parse them:
				JSONObject configs = ConfigParser.getObject(root, null, "configs", result);
				if (configs != null) {
					ConfigSections sections = new ConfigSections();
					// optString returns "" for a missing key, so each absent section is stored as
					// an empty string and is still checked.
					sections.locationConfig = configs.optString("location_config");
					ConfigParser.checkSection(sections.locationConfig, "location_config", result);
					sections.batteryConfig = configs.optString("battery_config");
					ConfigParser.checkSection(sections.batteryConfig, "battery_config", result);
					sections.deviceConfig = configs.optString("device_config");
					ConfigParser.checkSection(sections.deviceConfig, "device_config", result);
					sections.demographicsConfig = configs.optString("demographics_config");
					ConfigParser.checkSection(sections.demographicsConfig, "demographics_config", result);
					sections.settingsConfig = configs.optString("settings_config");
					ConfigParser.checkSection(sections.settingsConfig, "settings_config", result);
					sections.headingConfig = configs.optString("heading_config");
					ConfigParser.checkSection(sections.headingConfig, "heading_config", result);
					sections.processesConfig = configs.optString("processes_config");
					ConfigParser.checkSection(sections.processesConfig, "processes_config", result);
					sections.suppDataConfig = configs.optString("supp_data_config");
					ConfigParser.checkSection(sections.suppDataConfig, "supp_data_config", result);
					sections.viewabilityConfig = configs.optString("viewability_config");
					ConfigParser.checkSection(sections.viewabilityConfig, "viewability_config", result);
					sections.refreshConfig = configs.optString("refresh_config");
					ConfigParser.checkSection(sections.refreshConfig, "refresh_config", result);
					sections.adAttributionConfig = configs.optString("verve_ad_attribution_config");
					ConfigParser.checkSection(sections.adAttributionConfig, "verve_ad_attribution_config", result);
					sections.swirlConfig = configs.optString("swirl_config");
					ConfigParser.checkSection(sections.swirlConfig, "swirl_config", result);
					sections.logConfig = configs.optString("log_config");
					ConfigParser.checkSection(sections.logConfig, "log_config", result);
					sections.elnotecConfig = configs.optString("elnotec_config");
					ConfigParser.checkSection(sections.elnotecConfig, "elnotec_config", result);
					sections.reportConfig = configs.optString("report_config");
					ConfigParser.checkSection(sections.reportConfig, "report_config", result);
					sections.proxyConfig = configs.optString("proxy_config");
					ConfigParser.checkSection(sections.proxyConfig, "proxy_config", result);
					sections.templateBaseUrlConfig = configs.optString("template_base_url_config");
					ConfigParser.checkSection(sections.templateBaseUrlConfig, "template_base_url_config", result);
					sections.applicationDetailsConfig = configs.optString("application_details_config");
					ConfigParser.checkSection(sections.applicationDetailsConfig, "application_details_config", result);
					sections.generalConfig = configs.optString("general_config");
					ConfigParser.checkSection(sections.generalConfig, "general_config", result);
					sections.integrationTypeConfig = configs.optString("integration_type_config");
					ConfigParser.checkSection(sections.integrationTypeConfig, "integration_type_config", result);
					// Sections are attached only when a "configs" object exists; otherwise the
					// config has just its status.
					config.sections = sections;
				}
			}
			result.config = config;
		}
		return result;
	}

	@Nullable
	private static SettingsFactory getSdkComponent(@Nullable Context context) {
		SettingsFactory sdkComponent = null;
		if (context != null) {
			try {
				Method getSdkComponent = VerveAdSDK.class.getDeclaredMethod("al33zq", Context.class);
				getSdkComponent.setAccessible(true);
				sdkComponent = (SettingsFactory) getSdkComponent.invoke(null, context);
			} catch (Exception ignore) {
			}
		}
		return sdkComponent;
	}

	/**
	 * Does the network request and comparison off the main thread. It holds the loader and context
	 * only weakly, so a running request doesn't keep either alive.
	 */
	static class ConfigTask extends AsyncTask<Void, Void, ConfigResult> {

		private final WeakReference<Context> contextRef;
		private final WeakReference<ConfigLoader> loaderRef;
		private final int requestId;

		ConfigTask(Context context, ConfigLoader loader, int requestId) {
			super();
			this.contextRef = new WeakReference<>(context);
			this.loaderRef = new WeakReference<>(loader);
			this.requestId = requestId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Pairs with the requestFinished call in deliverResult, using the same requestId.
			EventTracker.getInstance().requestStarted(requestId);
		}

		@Override
		protected ConfigResult doInBackground(Void... params) {
			Context context = contextRef.get();
			ConfigLoader loader = loaderRef.get();
			ConfigResult result = new ConfigResult();
			// If either weak reference has been cleared, it returns a failure without touching the
			// network.
			if (context == null || loader == null) {
				result.setResultCode(-1);
				result.setErrorMessage("Internal Error");
				return result;
			}

			HttpURLConnection connection = null;
			try {
				HttpClient.HttpRequestOptions options = new HttpClient.HttpRequestOptions();
				options.requestType = 2;
				options.timeout = 10000;
				options.retries = 0;
				String urlString = loader.buildUrl(context);
				// Kept on the loader so the last URL can be inspected after the request.
				loader.lastRequestUrl = urlString;
				// The scheme of the built URL decides between the secure and plain connection
				// helpers.
				if (urlString.startsWith("https")) {
					connection = HttpClient.openSecureConnection(urlString, options);
				} else {
					connection = HttpClient.openConnection(urlString, options);
				}

				int response = connection.getResponseCode();
				if (response >= 200 && response < 300) {
					InputStream inputStream;
					// Decrypt unless the URL asks for an unencrypted response (noEnc=1)
					final boolean encrypted = !urlString.contains("noEnc=1");
					if (encrypted) {
						Cipher cipher = createCipher(context, loader.partnerKeyword);
						if (cipher != null) {
							// The body is Base64 text without line wrapping, decoded and then
							// decrypted as it streams. If the cipher can't be created, the raw
							// body is parsed and will normally fail JSON validation.
							inputStream = new CipherInputStream(new Base64InputStream(connection.getInputStream(), Base64.NO_WRAP), cipher);
						} else {
							inputStream = connection.getInputStream();
						}
					} else {
						inputStream = connection.getInputStream();
					}
					result = loader.parseConfigStream(inputStream);
				} else {
					result = new ConfigResult();
					result.setResultCode(-1);
					result.setErrorMessage("Configuration request failed with status " + response);
				}
			} catch (Exception ex) {
				// Sets the message on whatever result exists at that point, so the resultCode step
				// below turns it into -1.
				result.setErrorMessage(ex.getMessage());
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}

			int resultCode = -1;
			// Maps the outcome to the final code: -1 for any error or missing config, 1 when the
			// raw text equals the stored copy, and 0 when it differs and has just been stored.
			if (TextUtils.isEmpty(result.getErrorMessage()) && result.getResultCode() == 0) {
				String configString = result.getRawConfig();
				if (result.getConfig() == null || TextUtils.isEmpty(configString)) {
					// Return failure
					resultCode = -1;
				} else {
					// Compare with last fetched config
					String lastFetchedResult = loader.readStoredConfig(context);
					// Compares the raw joined text, so whitespace-only changes in the response
					// also count as changed.
					if (!TextUtils.isEmpty(lastFetchedResult) && configString.equals(lastFetchedResult)) {
						// Config unchanged
						resultCode = 1;
					} else {
						// Config changed: keep the previous one and store the new response
						RemoteConfig oldConfig = loader.getConfig(context);
						// The previous configuration comes from the stored copy, or from the
						// built-in one when no valid copy exists. Listeners can then compare old
						// with new.
						result.setPreviousConfig(oldConfig == null ? loader.resolveConfig() : oldConfig);

						// The new copy is stored before delivery, so getConfig already returns it
						// when onSuccess runs.
						loader.storeConfig(context, result.getRawConfig());
						resultCode = 0;
					}
				}
			}

			result.setResultCode(resultCode);
			return result;
		}

		@Override
		protected void onPostExecute(ConfigResult result) {
			deliverResult(result);
		}

		protected void deliverResult(ConfigResult data) {
			ConfigLoader loader = loaderRef.get();
			// With no loader or listener, nothing is delivered and loading is left as it is,
			// although EventTracker is still told the request finished.
			if (loader != null && loader.listener != null) {
				if (data.hasError()) {
					loader.listener.onFailure(data);
				} else {
					loader.listener.onSuccess(data);
				}
				loader.loading = false;
			}
			EventTracker.getInstance().requestFinished(requestId);
		}

		@VisibleForTesting
		Cipher createCipher(@NonNull Context context, @NonNull String key) {
			Cipher cipher = null;
			try {
				cipher = Cipher.getInstance(new String(Base64.decode("QUVTL0NCQy9QS0NTNVBhZGRpbmc=", Base64.NO_WRAP), "UTF-8"));
				String cipherKey = buildCipherKey();
				String iv = buildIv(context, key);
				byte[] keyBytes = new byte[16];
				byte[] ivBytes = new byte[16];
				// Copies at most 16 bytes. A 20-byte hash keeps its first 16, and a 10-byte one
				// leaves bytes 10 to 15 as zero.
				int keyLength = cipherKey.getBytes("UTF-8").length > keyBytes.length ? keyBytes.length : cipherKey.getBytes("UTF-8").length;
				int ivLength = iv.getBytes("UTF-8").length > ivBytes.length ? ivBytes.length : iv.getBytes("UTF-8").length;
				System.arraycopy(cipherKey.getBytes("UTF-8"), 0, keyBytes, 0, keyLength);
				System.arraycopy(iv.getBytes("UTF-8"), 0, ivBytes, 0, ivLength);
				final SecretKeySpec secret = new SecretKeySpec(keyBytes, "AES");
				final IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBytes);
				cipher.init(Cipher.DECRYPT_MODE, secret, ivParameterSpec);
			} catch (Throwable ignore) {
			}
			return cipher;
		}

		@VisibleForTesting
		String buildCipherKey() throws Exception {
			String version = padVersion("3.7.0");
			// Example: with the country "US", this is "ACME-US-030700-AND" before upper-casing and
			// hashing. It uses the same Locale country that buildUrl sends as region, and an empty
			// country gives "ACME--030700-AND".
			String configKey = "ACME-" + Locale.getDefault().getCountry() + "-" + version + "-AND";
			return LocationUtils.hashString(configKey.toUpperCase(), 16);
		}

		// Zero-pads every single-digit part of a dotted version and joins the parts.
		@VisibleForTesting
		String padVersion(@NonNull String version) {
			StringBuilder builder = new StringBuilder();
			for (String part : version.split("\\.")) {
				if (part.length() == 1) {
					builder.append("0");
				}
				builder.append(part);
			}
			return builder.toString();
		}

		@VisibleForTesting
		String buildIv(Context context, @NonNull String partnerKeyword) throws Exception {
			// Example: package "com.example.app" and keyword "kw" hash "com.example.app-kw". An IV
			// built this way differs for each app and partner.
			String configIV = context.getPackageName() + "-" + partnerKeyword;
			return LocationUtils.hashString(configIV, 16);
		}
	}
}

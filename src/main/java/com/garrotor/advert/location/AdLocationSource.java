package com.garrotor.advert.location;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.garrotor.advert.AdLoader;
import com.garrotor.advert.AlarmHelper;
import com.garrotor.advert.ConsentUtils;
import com.garrotor.advert.LoaderJob;
import com.garrotor.advert.config.RemoteConfig;
import com.garrotor.advert.config.LocationConfig;
import com.garrotor.advert.config.LocationFieldsConfig;
import com.garrotor.advert.config2.LocationEditor;
import com.garrotor.advert.config2.LocationSettings;
import com.garrotor.advert.config2.SettingsFactory;
import com.garrotor.advert.internal.EventTracker;
import com.garrotor.advert.internal.LocationUtils;
import com.garrotor.advert.payload.AdvertisingId;
import com.garrotor.advert.payload.PayloadFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides an ad loader to update and store location from all available sources.
 */
public final class AdLocationSource implements AdLoader<Object, AdLoader.Listener<AdLocationSource.Success, AdLocationSource.Failure>>, LocationCallback, WakeupCallback {

	/**
	 * Indicates a successful location load.
	 */
	static class Success implements AdLoader.Response {
	}

	/**
	 * Indicates an unsuccessful location load.
	 */
	static class Failure implements AdLoader.FailureType {
	}

	/**
	 * Listens to changes in battery status.
	 */
	private class BatteryReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Missing extras default to -1, so a broadcast without them yields a percent of 1.0
			// (-1 / -1); a scale of 0 gives infinity or NaN through float division.
			final int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			final int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			final float percent = (float) level / scale;
			// Exact float equality only skips repeats of the same reading; any change goes on to
			// the threshold check.
			if (batteryLevel == percent) {
				return;
			}
			// Both sides are taken before batteryLevel is overwritten, so the crossing is judged
			// against the previous reading.
			final boolean priorLow = isBelowThreshold(batteryLevel);
			final boolean nowLow = isBelowThreshold(percent);
			batteryLevel = percent;
			// The provider config is rebuilt only when the level crosses the threshold in either
			// direction, not on every percent change.
			if (priorLow != nowLow && provider != null) {
				provider.updateConfig(buildProviderConfig(), getLastLocation(context) != null);
			}
		}

	}

	/**
	 * Starts true so a provider built before startWith runs is active; startWith replaces it with
	 * the consent state.
	 */
	private boolean active = true;
	private boolean fallbackMode;
	private boolean playServicesAvailable;
	private final HashMap<LocationUpdateListener, Looper> listeners = new HashMap<LocationUpdateListener, Looper>();
	private Context context;
	/**
	 * Defaults stay in place until applyConfig runs, from the context constructor or startWith.
	 */
	private int normalInterval = 300000; // 5 minutes
	private int normalSecondaryInterval = 300000; // 5 minutes
	private int lowBatteryInterval = 1800000; // 30 minutes
	private int lowBatterySecondaryInterval = 1800000; // 30 minutes
	private int durationMs = 5000; // 5 seconds
	private int foregroundDurationMs = 5000; // 5 seconds
	private int backgroundDurationMs = 5000; // 5 seconds
	private int foregroundSource = 1;
	private int backgroundSource = 1;
	private int dwellThreshold = 50;
	private int fibonacciLimit = 10;
	/**
	 * Low-battery mode starts when the level is at or below this threshold, so a threshold of 0
	 * only triggers at exactly empty.
	 */
	private float lowBatteryThreshold;
	private float batteryLevel;
	private BatteryReceiver batteryReceiver;
	/**
	 * Volatile because the provider is swapped by setActive and updateConfig while onTick and
	 * the battery receiver read it.
	 */
	private volatile LocationProvider provider;
	private Listener<Success, Failure> callback;
	private LocationFieldsConfig config;

	/**
	 * Instantiates a location sources with the given configuration.
	 *
	 * @param context The application context.
	 * @param config The remote config.
	 */
	public AdLocationSource(final Context context, final RemoteConfig config) {
		// Context and threshold must be set before applyConfig and before any battery broadcast
		// reaches the receiver.
		initFromConfig(context, config);
		batteryReceiver = new BatteryReceiver();
		// The sticky battery intent can be delivered right away, and the receiver reads
		// lowBatteryThreshold and provider.
		context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		applyConfig(config.getLocationConfig(), lowBatteryThreshold);
	}

	/**
	 * Creates a loader that wraps an uninitialized instance.
	 */
	public static LoaderJob<Object, Success, Failure, AdLocationSource> createLoader() {
		return new LoaderJob<Object, Success, Failure, AdLocationSource>(new AdLocationSource());
	}

	/**
	 * Creates an uninitialized instance.
	 */
	public AdLocationSource() {
	}

	private void initFromConfig(final Context context, final RemoteConfig config) {
		this.context = context;
		lowBatteryThreshold = config.getBatteryConfig().getThreshold();
		playServicesAvailable = hasPlayServices(context);
		batteryLevel = LocationUtils.getBatteryLevel(context);
	}

	private void applyConfig(final LocationConfig config, final float dangerousLevel) {
		// Millisecond values are narrowed to int; anything above about 24.8 days wraps around.
		normalInterval = (int) config.getForegroundIntervalMs();
		normalSecondaryInterval = (int) config.getBackgroundIntervalMs();
		lowBatteryInterval = (int) config.getForegroundLowBatteryIntervalMs();
		lowBatterySecondaryInterval = (int) config.getBackgroundLowBatteryIntervalMs();
		lowBatteryThreshold = dangerousLevel;
		durationMs = (int) config.getDurationMs();
		foregroundDurationMs = (int) config.getForegroundDurationMs();
		backgroundDurationMs = (int) config.getBackgroundDurationMs();
		foregroundSource = config.getForegroundSource();
		backgroundSource = config.getBackgroundSource();
		dwellThreshold = config.getDwellThreshold();
		fibonacciLimit = config.getFibonacciLimit();
	}

	private boolean hasPlayServices(final Context context) {
		boolean playServicesAvailable = false;
		try {
			final GoogleApiAvailability availabilityChecker = GoogleApiAvailability.getInstance();
			final int result = availabilityChecker.isGooglePlayServicesAvailable(context);
			playServicesAvailable = result == ConnectionResult.SUCCESS;
		} catch (Exception ignored) {
		}
		return playServicesAvailable;
	}

	/**
	 * Sets the activity state for the ad source and replaces the current location provider.
	 *
	 * @param active The new activity state.
	 */
	public void setActive(final boolean active) {
		// The state is stored first because createProvider passes it to the new provider.
		this.active = active;
		provider = createProvider();
	}

	private LocationProvider createProvider() {
		// The old provider is stopped before its replacement is built, so two never run at once.
		if (provider != null) {
			provider.stop();
		}
		final LocationProvider.LocationConfig config = buildProviderConfig();
		final boolean hasFine = LocationUtils.hasFineLocationPermission(context);
		// Play Services is used unless fallback mode forces the legacy provider; the extra "this"
		// (wakeup callback) is only passed with fine-location permission.
		return playServicesAvailable && !fallbackMode ?
			hasFine ?
				new PlayServicesLocationProvider(config, active, this, this, context) :
				new PlayServicesLocationProvider(config, active, this, context) :
			hasFine ? new LegacyLocationProvider(config, active, this, this, context) : new LegacyLocationProvider(
				config, active, this, context);
	}

	private LocationProvider.LocationConfig buildProviderConfig() {
		final LocationProvider.LocationConfig config = new LocationProvider.LocationConfig();
		// Intervals are resolved against the current battery level, so this must be rebuilt
		// whenever the level crosses the threshold.
		config.idleIntervalMs = getInterval();
		config.activeIntervalMs = getSecondaryInterval();
		config.defaultRetryMs = durationMs;
		config.idleRetryMs = foregroundDurationMs;
		config.activeRetryMs = backgroundDurationMs;
		config.highPriority = foregroundSource;
		config.lowPriority = backgroundSource;
		config.minDistanceMeters = dwellThreshold;
		config.maxCount = fibonacciLimit;
		return config;
	}

	/**
	 * Corrects the time in the received location to represent a wall clock time.
	 *
	 * @param location The received location.
	 * @return The location with the corrected time.
	 */
	@SuppressLint("NewApi")
	static Location adjustLocationTime(final Location location) {
		// getElapsedRealtimeNanos needs API 17; on older devices the time is returned as is.
		if (location != null && Build.VERSION.SDK_INT >= 17) {
			// Age of the fix in milliseconds. For example, a fix taken 3,000,000,000 ns ago yields
			// 3000, and the time becomes now minus 3 s.
			final long fixAgeMs = (SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos()) / 1000000;
			final long wallClockTimeStamp = System.currentTimeMillis() - fixAgeMs;
			location.setTime(wallClockTimeStamp);
		}
		return location;
	}

	private void stopProvider() {
		if (provider != null) {
			provider.stop();
			provider = null;
		}
	}

	private static void storeLocation(@NonNull final Context context, final Location location, final boolean prioritize) {
		// Locations without accuracy are never stored, so a null or accuracy-less fix leaves the
		// previous values.
		if (location != null && location.hasAccuracy()) {
			final SettingsFactory sdk = SdkAccessor.getSdk(context);
			if (sdk != null) {
				final LocationEditor le = sdk.getLocationSettings(context).edit(context);
				le.setLocProvider(String.valueOf(location.getProvider()), prioritize);
				le.setLocLat(String.valueOf(location.getLatitude()), prioritize);
				le.setLocLong(String.valueOf(location.getLongitude()), prioritize);
				le.setLocAccuracy(location.getAccuracy(), prioritize);
				le.setLocTime(location.getTime(), prioritize);
				le.setLocSpeed(location.getSpeed(), prioritize);
				le.setLocBearing(location.getBearing(), prioritize);
				// Altitude is stored as raw long bits so the double round-trips exactly; apply
				// writes asynchronously.
				le.setLocAltitude(Double.doubleToLongBits(location.getAltitude()), prioritize).apply();
			}
		}
	}

	/**
	 * Stores the given <code>location</code> argument as the device location.
	 *
	 * @param context Application context.
	 * @param location The latest location to store.
	 */
	private void storeDeviceLocation(final Context context, final Location location) {
		storeLocation(context, location, false);
	}

	/**
	 * Stores the given <code>location</code> argument as the provider location.
	 *
	 * @param context Application context.
	 * @param location The latest location to store.
	 */
	static void storeProviderLocation(final Context context, final Location location) {
		storeLocation(context, location, true);
	}

	/**
	 * Clears any stored location information.
	 *
	 * @param context Application context.
	 */
	static void clearStoredLocation(@NonNull final Context context) {
		final SettingsFactory sdk = SdkAccessor.getSdk(context);
		if (sdk != null) {
			// clear commits, so the clear is finished before this returns.
			sdk.getLocationSettings(context).edit(context).clear();
		}
	}

	private static synchronized Location loadLocation(@NonNull final Context context, final boolean prioritize) {
		final SettingsFactory sdk = SdkAccessor.getSdk(context);
		if (sdk != null) {
			final LocationSettings locationSettings = sdk.getLocationSettings(context);
			if (locationSettings.hasLocLong(prioritize)) {
				// It has been set previously.
				String name = locationSettings.getLocProvider(prioritize);
				// Marks the location as loaded from storage; the check keeps the suffix from being
				// added twice.
				if (!name.contains("Storage")) {
					name += " Storage";
				}
				final Location location = new Location(name);
				location.setLatitude(Double.parseDouble(locationSettings.getLocLat(prioritize)));
				location.setLongitude(Double.parseDouble(locationSettings.getLocLong(prioritize)));
				location.setAccuracy(locationSettings.getLocAccuracy(prioritize));
				location.setTime(locationSettings.getLocTime(prioritize));
				location.setSpeed(locationSettings.getLocSpeed(prioritize));
				location.setBearing(locationSettings.getLocBearing(prioritize));
				location.setAltitude(Double.longBitsToDouble(locationSettings.getLocAltitude(prioritize)));
				// Only device locations get the accuracy level applied; a level of -1 returns the
				// stored precision.
				return !prioritize && LocationUtils.getAccuracyLevel(context) > -1 ? LocationUtils.applyAccuracyLevel(location) : location;
			}
		}
		return null;
	}

	/**
	 * Returns an <code>Location</code> instance that was previously stored as the device location. Null is returned
	 * if none can be returned. The provider name of the returned object contains "Storage".
	 *
	 * @param context Application context.
	 * @return Previous stored location, null if non has been set.
	 */
	private static synchronized Location loadStoredLocation(final Context context) {
		return loadLocation(context, false);
	}

	/**
	 * Returns the last currently stored location (sent by a location provider)
	 *
	 * @param context Application context.
	 * @return Last stored provider location.
	 */
	static synchronized Location loadCurrentLocation(final Context context) {
		return loadLocation(context, true);
	}

	public void updateActive(final boolean active) {
		if (this.active != active) {
			this.active = active;
			if (provider != null) {
				provider.setActive(this.active);
			}
		}
	}

	/**
	 * Refreshes the location provider; when <code>on</code> is false, listeners are notified of the failure.
	 *
	 * @param on The new state.
	 */
	public void onStateChanged(final boolean on) {
		if (provider != null) {
			provider.refresh();
		}
		if (!on) {
			// Listeners hear of a failure only when the state goes off; a refresh alone sends
			// nothing.
			notifyListeners();
		}
	}

	private void notifyListeners() {
		for (final Map.Entry<LocationUpdateListener, Looper> entry : listeners.entrySet()) {
			final LocationUpdateListener listener = entry.getKey();
			final Looper target = entry.getValue();
			if (listener != null) {
				// Each callback is posted to the looper current when the listener was added, not
				// run on the calling thread.
				new Handler(target).post(new Runnable() {
					@Override
					public void run() {
						listener.onFailure();
					}
				});
			}
		}
	}

	/**
	 * Returns the last known location collected previously.
	 *
	 * @param context Application context.
	 * @return Last stored location.
	 */
	public static Location getLastLocation(@NonNull final Context context) {
		// With location disabled, stored values are reset and null is returned even if a location
		// was saved.
		if (LocationUtils.isLocationEnabled(context)) {
			return loadStoredLocation(context);
		} else {
			final SettingsFactory sdk = SdkAccessor.getSdk(context);
			if (sdk != null) {
				sdk.getLocationSettings(context).edit(context).clear();
			}
			return null;
		}
	}

	public void onTick(final int elapsedSeconds) {
		if (provider != null) {
			if (LocationUtils.isLocationEnabled(context)) {
				// Load last known location.
				final Location loc = adjustLocationTime(provider.getLastLocation());
				if (loc != null) {
					// Store the last location if it is newer than the stored one.
					Location last = loadStoredLocation(context);
					// Compare wall-clock times; equal times are not stored again.
					if (last == null || loc.getTime() > last.getTime()) {
						storeDeviceLocation(context, loc);
					}
				}
				EventTracker.getInstance().trackLocationTick(elapsedSeconds);
				// startAt runs only while location is enabled; otherwise the provider just
				// reschedules.
				provider.startAt(elapsedSeconds);
			} else {
				provider.reschedule();
			}
		}
		// The general tick is tracked even without a provider.
		EventTracker.getInstance().trackTick(elapsedSeconds);
	}

	/**
	 * Stops location providers and cleans up listeners.
	 */
	public void destroy() {
		listeners.clear();
		if (batteryReceiver != null) {
			// The receiver is registered only by the context constructor; the no-argument path
			// leaves context null and batteryReceiver null, so this is skipped.
			context.unregisterReceiver(batteryReceiver);
		}
		stopProvider();
	}

	/**
	 * Applies changes to location configuration.
	 *
	 * @param config The new configuration.
	 * @param dangerBatteryLevel The lowest battery level for normal mode (otherwise low-battery mode is used).
	 */
	public void updateConfig(final LocationConfig config, final float dangerBatteryLevel) {
		applyConfig(config, dangerBatteryLevel);
		// Check if the correct provider is in use.
		boolean providerReinstated = false;
		// A provider is only replaced when the fallback setting changes; otherwise the existing
		// one just gets the new config.
		if (fallbackMode != config.isForceAlternative()) {
			// Decide if in fallback mode based on new setting.
			fallbackMode = config.isForceAlternative();
			// Check if the correct provider is in use for the new mode.
			if (provider == null) {
				provider = createProvider();
				providerReinstated = true;
			} else if (fallbackMode && provider.getTypeId() != 1 || !fallbackMode && provider.getTypeId() != 0) {
				provider = createProvider();
				providerReinstated = true;
			}
		}
		// A freshly built provider already has the new config, so updating it again is skipped.
		if (!providerReinstated && provider != null) {
			provider.updateConfig(buildProviderConfig(), getLastLocation(context) != null);
		}
	}

	private int getInterval() {
		// The level must be strictly above the threshold for normal intervals, matching
		// isBelowThreshold's less-or-equal.
		return batteryLevel > lowBatteryThreshold ? normalInterval : lowBatteryInterval;
	}

	private int getSecondaryInterval() {
		return batteryLevel > lowBatteryThreshold ? normalSecondaryInterval : lowBatterySecondaryInterval;
	}

	private boolean isBelowThreshold(final float level) {
		return level <= lowBatteryThreshold;
	}

	@Override
	public boolean start(final Context context, final RemoteConfig remoteConfig, final AdvertisingId payloadIdentity,
		final Listener<Success, Failure> listener) {
		startWith(context, remoteConfig, listener);
		return true;
	}

	private void startWith(final Context context, final RemoteConfig config, final Listener<Success, Failure> listener) {
		callback = listener;
		// Stored so onLocation can forward it when enabled.
		this.config = config.getPayloadFields().locationConfig;
		// Re-initialize based on config information.
		initFromConfig(context, config);
		applyConfig(config.getLocationConfig(), lowBatteryThreshold);
		// Start with appropriate activity state.
		setActive(ConsentUtils.hasConsent());
	}

	@Override
	public int getJobId() {
		return 1001;
	}

	/**
	 * Allows the location source to optionally provide implementation for scheduling a wakeup.
	 */
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void scheduleWakeup(final Context context, final long intervalInSeconds) {
		AlarmHelper.scheduleJob(context, getJobId(), intervalInSeconds);
	}

	/**
	 * Adds a listener which will be notified about updated location data.
	 *
	 * @param listener The listener.
	 */
	public void addListener(final LocationUpdateListener listener) {
		if (!listeners.containsKey(listener)) {
			// Looper.myLooper is null on a thread without a looper, and a Handler built from it
			// fails when a callback is posted.
			listeners.put(listener, Looper.myLooper());
		}
	}

	@Override
	public synchronized void onLocation(Location location, final boolean adjusted, final int providerType) {
		if (!adjusted) {
			// Providers that already report wall-clock time pass adjusted as true to skip this.
			location = adjustLocationTime(location);
		}
		// Update the last location.
		storeDeviceLocation(context, location);
		final Location fake = LocationUtils.applyAccuracyLevel(location);
		// Send the updated location to all listeners.
		for (final Map.Entry<LocationUpdateListener, Looper> entry : listeners.entrySet()) {
			final LocationUpdateListener listener = entry.getKey();
			final Looper target = entry.getValue();
			if (listener != null) {
				new Handler(target).post(new Runnable() {
					@Override
					public void run() {
						listener.onLocation(fake);
					}
				});
			}
		}

		if (callback != null) {
			if (config != null && config.isEnabled()) {
				PayloadFactory.collectLocation(this.context, config);
			}
			// Every delivered location reports success to the loader callback, not just the first.
			callback.onSuccess(new AdLocationSource.Success());
		}
	}

	@Override
	public void onError() {
		if (callback != null) {
			callback.onFailure(new AdLocationSource.Failure());
		}
	}

}

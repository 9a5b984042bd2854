package com.garrotor.advert.adattribution;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garrotor.advert.AdLoader;
import com.garrotor.advert.AlarmHelper;
import com.garrotor.advert.config.AdConfig;
import com.garrotor.advert.config2.GeofenceStore;
import com.garrotor.advert.config2.SettingsFactory;
import com.garrotor.advert.internal.EventTracker;
import com.garrotor.advert.internal.LocationUtils;
import com.garrotor.advert.permissions.PermissionChecker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base controller for geofence and beacon attribution. Subclasses supply alarm scheduling and the
 * enabled state; this class tracks which regions are monitored and keeps them in step with the
 * loaded list.
 */
abstract class AttributionController
{
	protected Context context;
	private boolean ibeaconEnabled;
	private boolean geofenceEnabled;
	private BeaconScanner beaconScanner;
	private AdConfig adConfig;
	LocationProvider locationTracker;
	/**
	 * Regions currently monitored. The list is synchronized, but iterating or converting it must
	 * still hold its lock, as getRegionIds and updateRegions do.
	 */
	final List<GeofenceRegion> regions = Collections.synchronizedList(new ArrayList<GeofenceRegion>());
	private boolean beaconScanSupported;
	boolean paused = false;

	AttributionController()
	{
	}

	AttributionController(Context context, boolean enableGeofence, boolean enableIbeacon, AdConfig adConfig, @NonNull LocationChangeListener listener)
	{
		initialize(context, enableGeofence, enableIbeacon, adConfig, listener);
	}

	/**
	 * API 21 and newer get LollipopAttribution; older devices get GeofenceQueryScheduler.
	 */
	static AttributionController create(Context context, boolean enableGeofence, boolean enableIbeacon, AdConfig adConfig, @NonNull LocationChangeListener listener)
	{
		// Create an instance of attribution controller based on the os version
		return LocationUtils.isLollipopOrNewer(context) ? new LollipopAttribution(context, enableGeofence, enableIbeacon, adConfig, listener) : new GeofenceQueryScheduler(context, enableGeofence, enableIbeacon, adConfig, listener);
	}

	static void scheduleAlarm(Context context)
	{
		if (LocationUtils.isLollipopOrNewer(context))
		{
			// Alarm type 3000 fires after 3000 ms and then every 15 * 60 * 1000 = 900000 ms (15
			// minutes). Nothing is scheduled below Lollipop.
			AlarmHelper.schedule(context, 3000, 15 * 60 * 1000);
		}
	}

	void initialize(Context context, boolean enableGeofence, boolean enableIbeacon, AdConfig adConfig, @NonNull LocationChangeListener listener)
	{
		// Keeps the application context so a short-lived Activity or Service context is not held.
		this.context = context.getApplicationContext();
		beaconScanSupported = BeaconScanner.canScan(context);
		this.adConfig = adConfig;
		boolean hasFineLocationPermission = PermissionChecker.hasFineLocationPermission(context);
		boolean hasCoarseLocationPermission = PermissionChecker.hasCoarseLocationPermission(context);

		// Each kind of monitoring needs the permission, the SDK setting and the caller's flag
		boolean enableGeofenceConfig = LocationUtils.getBooleanSetting(context, "verve_sdk_geofence_monitoring", true);
		boolean enableIbeaconConfig = LocationUtils.getBooleanSetting(context, "verve_sdk_ibeacon_monitoring", true);

		geofenceEnabled = hasFineLocationPermission && enableGeofenceConfig && enableGeofence;
		// Beacon monitoring accepts fine or coarse location permission, but geofencing needs fine
		// permission.
		ibeaconEnabled = (hasFineLocationPermission || hasCoarseLocationPermission) && enableIbeaconConfig && enableIbeacon;

		// Sends the ENABLE event only when the subclass reports attribution as disabled at start-up.
		if (isDisabled())
		{
			SupportServiceUtils.sendEvent(this.context, AttributionEvent.EventType.ENABLE, null, null, null);
		}

		// Must run last: startMonitors reads ibeaconEnabled and beaconScanSupported, which are set
		// above.
		startLocationTracking(listener);
	}

	private void startLocationTracking(@NonNull final LocationChangeListener listener)
	{
		// The listener is notified whether or not a location could be obtained
		locationTracker = new LocationProvider(context);
		locationTracker.requestLocation(new LocationProvider.LocationCallback()
		{
			@Override
			public void onLocationAvailable()
			{
				listener.onLocationChanged();
			}

			@Override
			public void onLocationError()
			{
				listener.onLocationChanged();
			}
		});

		// With the location tracker started, we can now start any beacon monitors
		startMonitors();
	}

	/**
	 * Ignored while paused. The dispatch holds requestId until its branch returns, and the release
	 * after the branches drops that hold. The query, sort and dispatch branches each take one more
	 * hold, which the method they call releases.
	 */
	void dispatchRequest(String action, int requestId)
	{
		if (!paused)
		{
			EventTracker.getInstance().acquire(requestId);
			if ("start_support_service".equals(action))
			{
				startAttribution(requestId);
			}
			else if ("geofence_query_request".equals(action))
			{
				EventTracker.getInstance().acquire(requestId);
				fetchNearbyRegions(requestId);
			}
			else if ("geofence_sort_request".equals(action))
			{
				EventTracker.getInstance().acquire(requestId);
				loadRegionsSorted(requestId);
			}
			else if ("geofence_dispatch_events_request".equals(action))
			{
				EventTracker.getInstance().acquire(requestId);
				lookupPlaces(requestId);
			}
			EventTracker.getInstance().release(requestId);
		}
	}

	void startAttribution(int requestId)
	{
		if (isDisabled())
		{
			SupportServiceUtils.sendBroadcast(context, "ADV_ATTRIBUTION_ENABLED");
		}

		SettingsFactory sdkInstance = VerveAdReflector.getSettingsFactory(context);
		if (sdkInstance != null)
		{
			GeofenceStore store = sdkInstance.getGeofenceStore(context);
			// On the first launch with active geofencing, any stale system geofences are cleared
			// rather than loaded from the local store.
			if (store.isActiveGeofencingFirstLaunch())
			{
				// Silent callback: no sighting events are reported, and nearby regions
				// are fetched once it completes
				SupportServiceUtils.removeAllGeofences(context, new SilentAddCallback(null, 0));

				// Clear the first-launch flag so this runs only once, even if it fails
				store.edit(context).setActiveGeofencingFirstLaunch(false).commit();
			}
			else
			{
				queryRegions(geofenceEnabled, ibeaconEnabled, requestId);
			}
		}
		else
		{
			queryRegions(geofenceEnabled, ibeaconEnabled, requestId);
		}
	}

	/**
	 * The parameters shadow the fields on purpose, so applyConfig can pass only the flags that
	 * actually changed.
	 */
	private void queryRegions(final boolean geofenceEnabled, final boolean ibeaconEnabled, final int requestId)
	{
		if (geofenceEnabled)
		{
			ListLoadTask task = new ListLoadTask(context, new RegionsCallback()
			{
				@Override
				public void onRegionsLoaded(List<GeofenceRegion> regions)
				{
					// there are no regions so lets do an initial load
					if (regions == null || regions.isEmpty())
					{
						// An empty store is seeded with id 0, so it is not tied to this request's
						// hold; it takes its own hold on 0, which fetchNearbyRegions releases.
						EventTracker.getInstance().acquire(0);
						fetchNearbyRegions(0);
					}
					else
					{
						SilentAddCallback silentListener = new SilentAddCallback(regions, requestId);
						SupportServiceUtils.addGeofences(context, SupportServiceUtils.toGeofences(regions), silentListener);
					}
				}
			});
			try
			{
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
			}
			catch (Throwable e)
			{
				// If the executor rejects the task, the hold for this request is released so it
				// does not stay acquired forever.
				EventTracker.getInstance().release(requestId);
			}
		}
		else if (ibeaconEnabled)
		{
			// Do an initial load if only beacons are enabled
			EventTracker.getInstance().acquire(0);
			fetchNearbyRegions(0);
		}
	}

	private void startMonitors()
	{
		// Beacons are scanned directly when BeaconScanner can scan; otherwise only a start report
		// is sent.
		if (ibeaconEnabled)
		{
			if (beaconScanSupported)
			{
				beaconScanner = new BeaconScanner(context);
			}
			else
			{
				AttributionReporter.reportStart(context);
			}
		}
	}

	private void stopMonitors()
	{
		if (beaconScanSupported && beaconScanner != null)
		{
			beaconScanner.stop();
			beaconScanner = null;
		}
	}

	/**
	 * Result listener for geofence add and remove operations. Each instance built with a request
	 * id holds that id from construction until finish(); operation types are 0 for add, 1 for
	 * remove and 2 for remove all.
	 */
	class RegionChangeCallback implements GeofenceResultListener
	{
		List<GeofenceRegion> removedRegions = null;
		List<GeofenceRegion> addedRegions = null;
		private final int requestId;
		boolean silent = false;
		private DoneCallback finishListener;

		RegionChangeCallback()
		{
			requestId = 0;
		}

		RegionChangeCallback(DoneCallback onFinish, int supportCmdId)
		{
			finishListener = onFinish;
			requestId = supportCmdId;
			EventTracker.getInstance().acquire(requestId);
		}

		RegionChangeCallback(List<GeofenceRegion> removedRegions, List<GeofenceRegion> addedRegions, DoneCallback finishListener, int supportCmdId)
		{
			this.requestId = supportCmdId;
			this.removedRegions = removedRegions;
			this.addedRegions = addedRegions;
			this.finishListener = finishListener;
			EventTracker.getInstance().acquire(requestId);
		}

		@Override
		public void onSuccess(int operationType)
		{
			String[] addedItems;
			switch (operationType)
			{
				case GeofenceRequestManager.CONST.ADD: // fences added
					//add the regions to local list of added regions
					addedItems = new String[0];
					if (addedRegions != null)
					{
						addedItems = SupportServiceUtils.toIds(addedRegions);
						// The local list is updated only after the platform confirms the change,
						// so it mirrors what is actually registered.
						regions.addAll(addedRegions);
					}
					startRegionUpdate(requestId);
					if (!silent && addedItems.length > 0)
					{
						SupportServiceUtils.sendEvent(context, AttributionEvent.EventType.START, AttributionType.REGION, addedItems, null);
					}
					break;
				case GeofenceRequestManager.CONST.REMOVE: // fences removed
					//remove the regions from the local list of added regions
					String[] removedItems = new String[0];
					if (removedRegions != null)
					{
						removedItems = SupportServiceUtils.toIds(removedRegions);
						regions.removeAll(removedRegions);
					}
					startRegionUpdate(requestId);
					if (removedItems.length > 0)
					{
						SupportServiceUtils.sendEvent(context, AttributionEvent.EventType.END, AttributionType.REGION, removedItems, null);
					}
					// add any pending regions if has been queued for addition
					if (addedRegions != null && !addedRegions.isEmpty())
					{
						EventTracker.getInstance().acquire(requestId);
						SupportServiceUtils.addGeofences(context, SupportServiceUtils.toGeofences(addedRegions), this);
					}
					break;
				case GeofenceRequestManager.CONST.REMOVE_ALL: // all fences removed
					//report all currently monitored regions
					String[] attributeIds;
					// The ids are copied under the lock before clearing, so the removal event
					// lists exactly the regions that were dropped.
					synchronized (regions)
					{
						attributeIds = SupportServiceUtils.toIds(regions);
					}
					//forget all monitored regions
					regions.clear();
					startRegionUpdate(requestId);
					if (attributeIds != null && attributeIds.length > 0)
					{
						SupportServiceUtils.sendEvent(context, AttributionEvent.EventType.END, AttributionType.REGION, attributeIds, null);
					}
					break;
			}
			finish();
		}

		@Override
		public void onError(int operationType, Exception ex)
		{
			switch (operationType)
			{
				// Failures leave the local list unchanged, but finish still runs so the hold is
				// released and the listeners are notified.
				case GeofenceRequestManager.CONST.ADD:
					//silently fail on add
					break;
				case GeofenceRequestManager.CONST.REMOVE:
					//silently fail on remove
					break;
				case GeofenceRequestManager.CONST.REMOVE_ALL:
					break;
			}
			finish();
		}

		private void finish()
		{
			// A paused controller only uploads pending events. A silent callback instead triggers
			// a fetch of nearby regions.
			if (paused)
			{
				lookupPlacesDefault();
			}
			else if (silent)
			{
				EventTracker.getInstance().acquire(0);
				fetchNearbyRegions(0);
			}
			if (finishListener != null)
			{
				finishListener.onDone();
			}
			EventTracker.getInstance().release(requestId);
		}

		private void startRegionUpdate(int addCallbackSupportCmdId)
		{
			// The ids are taken now, so the task sees the list as it is after this change. The tasks
			// run one after another, so the latest list is the one written last.
			GeofenceUpdateTask task = new GeofenceUpdateTask(context, getRegionIds(), addCallbackSupportCmdId);
			EventTracker.getInstance().acquire(addCallbackSupportCmdId);
			try
			{
				task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new String[0]);
			}
			catch (Throwable e)
			{
				// A rejected task has already taken its hold in onPreExecute.
				EventTracker.getInstance().release(addCallbackSupportCmdId);
			}
			// The task holds the id itself until it finishes.
			EventTracker.getInstance().release(addCallbackSupportCmdId);
		}
	}

	abstract void scheduleNextQuery(long millis, int supportId);

	abstract void cancelAlarms();

	abstract void clearAlarms();

	/**
	 * Snapshot of monitored region ids, taken under the list's lock.
	 */
	private String[] getRegionIds()
	{
		synchronized (regions)
		{
			return SupportServiceUtils.toIds(regions);
		}
	}

	/**
	 * Fetch geofences and beacons near the last known location, then schedule
	 * the next query.
	 */
	void fetchNearbyRegions(int supportId)
	{
		// Calls the subclass's cancelAlarms, which in LollipopAttribution cancels alarms 3000 to
		// 3002 before new ones are set.
		cancelAlarms();

		// After stop() the tracker is null, so the next query is scheduled without a location.
		if (locationTracker == null)
		{
			queryAdRegions(supportId);
		}
		else
		{
			// Check to see if there's a current location. If there isn't, try again in 15 minutes
			Location currentLocation = locationTracker.getLastLocation();
			if (currentLocation == null)
			{
				EventTracker.getInstance().acquire(supportId);
				scheduleNextQuery(15 * 60 * 1000, supportId);
			}
			else
			{
				WaypointFetchTask.LocationParams params = new WaypointFetchTask.LocationParams();
				params.location = currentLocation;
				// startWithLocation returning false means no request went out, so the next query
				// is scheduled right away. The release drops the hold the rejected task took in
				// onPreExecute.
				if (!new WaypointFetchTask().startWithLocation(context, params, new AdLoader.Listener<WaypointFetchTask.WaypointsResult, WaypointFetchTask.ErrorResult>()
				{
					@Override
					public void onSuccess(WaypointFetchTask.WaypointsResult result)
					{
						queryAdRegions(supportId);
					}

					@Override
					public void onFailure(WaypointFetchTask.ErrorResult error)
					{
						queryAdRegions(supportId);
					}
				}, supportId))
				{
					EventTracker.getInstance().release(supportId);
					queryAdRegions(supportId);
				}
			}
		}
		// Balances the hold taken by the dispatcher or caller; any branch that needs it longer
		// has acquired its own.
		EventTracker.getInstance().release(supportId);
	}

	private void queryAdRegions(int supportCmdId)
	{
		// scheduleNextQuery releases one hold, so each query takes its own.
		EventTracker.getInstance().acquire(supportCmdId);
		scheduleNextQuery(adConfig.getWaypointIntervalMs(), supportCmdId);
	}

	/**
	 * Sort all of the regions by proximity to the current location. It loads the
	 * regions and sorts them and passes them off to the geofence update.
	 */
	void loadRegionsSorted(final int supportId)
	{
		// We need to load the geofences off the DB, sort them and update the monitored geofences
		if (locationTracker != null)
		{
			final Location location = locationTracker.getLastLocation();

			// Lists of 100 or more regions are sorted first, keeping at most 100
			if (location != null)
			{
				// At 100 or more regions, the sort also trims the list to the 100 closest ones.
				final int MAX_LOADED_REGIONS = 100;
				RegionLoadTask loadTask = new RegionLoadTask(context, new RegionsCallback()
				{
					@Override
					public void onRegionsLoaded(List<GeofenceRegion> regions)
					{
						if (regions.size() < MAX_LOADED_REGIONS)
						{
							updateRegions(regions, null, supportId);
						}
						else
						{
							// Sort all of the geofences off the main thread. When done, then
							// delegate to updating the geofences
							GeofenceSortTask sortTask = new GeofenceSortTask(regions, location, MAX_LOADED_REGIONS, new GeofenceSortTask.SortCallback()
							{
								@Override
								public void onSorted(List<GeofenceRegion> regions)
								{
									updateRegions(regions, null, supportId);
								}
							}, supportId);
							try
							{
								sortTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
							}
							catch (Throwable e)
							{
								EventTracker.getInstance().release(supportId);
							}
						}
					}
				}, supportId);
				try
				{
					loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
				}
				catch (Throwable e)
				{
					// If the executor rejects the task, an empty list is delivered so the callback
					// still runs, which ends in removing all regions.
					loadTask.deliverRegions(new ArrayList<GeofenceRegion>());
				}
			}
		}
		// Releases the hold taken by the dispatcher or caller, also without a tracker or location.
		EventTracker.getInstance().release(supportId);
	}

	interface DoneCallback
	{
		public void onDone();
	}

	/**
	 * This updates GeoFence and Beacons. Monitored regions missing from the new list are
	 * removed first, then regions not yet monitored are added. An empty list removes all.
	 * @param regions
	 * @param callback
	 */
	void updateRegions(List<GeofenceRegion> regions, @Nullable final DoneCallback callback, int addCallbackSupportCmdId)
	{
		// Holds the request for the duration of this call; each RegionChangeCallback takes its own
		// hold for the async result.
		EventTracker.getInstance().acquire(addCallbackSupportCmdId);
		if (beaconScanner != null)
		{
			// The beacon scanner gets the new key set even when the region list is unchanged.
			beaconScanner.setPendingKeys(beaconScanner.keysFor(regions));
		}

		// Get a list of regions that we are no longer monitoring
		// and regions that we currently are not monitoring
		if (regions != null && !regions.isEmpty())
		{
			final List<GeofenceRegion> regionsRemoved = new ArrayList<GeofenceRegion>();
			final List<GeofenceRegion> regionsAdded = new ArrayList<GeofenceRegion>();
			synchronized (this.regions)
			{
				// Find out which of the new items are not monitored yet
				for (GeofenceRegion region : regions)
				{
					// Only add beacon regions if ibeacon is enabled and only add geofence regions if geofence is enabled
					if ((region instanceof BeaconRegion ? ibeaconEnabled : geofenceEnabled) && !this.regions.contains(region))
					{
						regionsAdded.add(region);
					}
				}

				// Find out which of the currently monitored items are not in the new list
				for (final GeofenceRegion region : this.regions)
				{
					// Only remove beacon regions if ibeacon is enabled and only remove geofence regions if geofence is enabled
					if ((region instanceof BeaconRegion ? ibeaconEnabled : geofenceEnabled) && !regions.contains(region))
					{
						regionsRemoved.add(region);
					}
				}
			}

			if (!regionsRemoved.isEmpty())
			{
				// We have a callback that will initiate the addition once the removal
				// is complete.
				RegionChangeCallback removeCallback = new RegionChangeCallback(regionsRemoved, regionsAdded, callback, addCallbackSupportCmdId);
				SupportServiceUtils.removeGeofences(context, SupportServiceUtils.toGeofences(regionsRemoved), removeCallback);
			}
			else if (!regionsAdded.isEmpty())
			{
				// Nothing to remove, so add the new regions right away
				RegionChangeCallback addCallback = new RegionChangeCallback(null, regionsAdded, callback, addCallbackSupportCmdId);
				SupportServiceUtils.addGeofences(context, SupportServiceUtils.toGeofences(regionsAdded), addCallback);
			}
			else if (callback != null)
			{
				// Nothing changed, so the update is already done
				callback.onDone();
			}
		}
		else
		{
			//remove existing regions
			SupportServiceUtils.removeAllGeofences(context, new RegionChangeCallback(callback, addCallbackSupportCmdId));
		}
		EventTracker.getInstance().release(addCallbackSupportCmdId);
	}

	/**
	 * Adds the given regions without sending added-region events, then fetches nearby regions in
	 * finish().
	 */
	private class SilentAddCallback extends RegionChangeCallback
	{
		SilentAddCallback(List<GeofenceRegion> addedList, int supportCmdId)
		{
			super(null, supportCmdId);
			removedRegions = null; // No removed regions
			addedRegions = addedList;
			silent = true;
		}
	}

	interface LocationChangeListener
	{
		void onLocationChanged();
	}

	void lookupPlaces(final int supportCmdId)
	{
		// The upload's results are ignored; the hold on supportCmdId is dropped either way.
		if (!new EventUploadTask().startForOperation(context, null, null, null, new AdLoader.Listener<AdLoader.Response, EventUploadTask.UploadResult>()
		{
			@Override
			public void onSuccess(AdLoader.Response e)
			{
			}

			@Override
			public void onFailure(EventUploadTask.UploadResult e)
			{

			}
		}, supportCmdId))
		{
		}
		EventTracker.getInstance().release(supportCmdId);
	}


	private void lookupPlacesDefault()
	{
		lookupPlaces(0);
	}

	abstract void onStop();

	abstract boolean isDisabled();

	abstract boolean isEnabled();

	/**
	 * @param fetchPlaceRegions when true, nearby regions are fetched again after stopping
	 */
	public void stop(boolean fetchPlaceRegions)
	{
		clearAlarms();
		onStop();
		locationTracker.stopLocation();
		locationTracker = null;
		stopMonitors();
		if (fetchPlaceRegions)
		{
			EventTracker.getInstance().acquire(0);
			fetchNearbyRegions(0);
		}
		// The DISABLE event and the disabled action are sent only if attribution was enabled beforehand.
		if (isEnabled())
		{
			SupportServiceUtils.sendEvent(context, AttributionEvent.EventType.DISABLE, null, null, null);
			SupportServiceUtils.sendBroadcast(context, "ADV_ATTRIBUTION_DISABLED");
		}
	}

	void startWithConfig(AdConfig config, int supportId)
	{
		applyConfig(config.isGeofenceEnabled(), config.isIbeaconEnabled(), config, supportId);
	}

	void applyConfig(boolean isGeofenceEnabled, boolean isIbeaconEnabled, AdConfig adConfig, int supportId)
	{
		this.adConfig = adConfig;
		// The ibeacon flag only counts when ibeacon monitoring is enabled in the SDK settings
		isIbeaconEnabled = LocationUtils.getBooleanSetting(context, "verve_sdk_ibeacon_monitoring", true) && isIbeaconEnabled;
		boolean configGeofenceChanged = false;
		// Geofencing is switched only when its SDK setting allows it; otherwise the current state
		// is kept.
		if (LocationUtils.getBooleanSetting(context, "verve_sdk_geofence_monitoring", true) && this.geofenceEnabled != isGeofenceEnabled)
		{
			this.geofenceEnabled = isGeofenceEnabled;
			configGeofenceChanged = true;
			if (this.geofenceEnabled)
			{
				SupportServiceUtils.sendEvent(context, AttributionEvent.EventType.ENABLE, null, null, null);
			}
			else
			{
				if (!isIbeaconEnabled)
				{
					cancelAlarms();
				}
				refreshRegions();
			}
		}
		boolean configIbeaconChanged = false;
		if (LocationUtils.getBooleanSetting(context, "verve_sdk_ibeacon_monitoring", true) && this.ibeaconEnabled != isIbeaconEnabled)
		{
			this.ibeaconEnabled = isIbeaconEnabled;
			configIbeaconChanged = true;
			if (this.ibeaconEnabled)
			{
				startMonitors(); // Note that this is only ever called if ibeacons are enabled - no need to recheck
			}
			else
			{
				stopMonitors();
				if (!geofenceEnabled)
				{
					cancelAlarms();
				}
			}
		}

		if (isGeofenceEnabled && !configGeofenceChanged)
		{
			// If geofence monitoring has changed, then queryRegions below handles the
			// geofence data, otherwise we fetch it here.
			EventTracker.getInstance().acquire(supportId);
			fetchNearbyRegions(supportId);
		}

		// Only the monitoring types that just turned on are queried, which avoids a second load
		// for unchanged ones.
		queryRegions(geofenceEnabled && configGeofenceChanged, ibeaconEnabled && configIbeaconChanged, supportId);
	}

	BeaconScanner getBeaconScanner()
	{
		return beaconScanner;
	}

	void refreshRegions()
	{
		// Unlike updateRegions, this callback holds no request id and reports no finish.
		SupportServiceUtils.removeAllGeofences(context, new RegionChangeCallback());
	}
}

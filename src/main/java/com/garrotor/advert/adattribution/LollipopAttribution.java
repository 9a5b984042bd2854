/*
 * Drives attribution by alarms and keeps its on or off state in the geofence store from the SDK
 * settings factory. An instance is either fully set up by the superclass constructor, or built
 * with a mode and set up later by start, whose location listener then runs startAttribution for
 * mode 0 or monitorNearestRegions for mode 1. scheduleNextQuery sets alarm 3000 for the next query
 * and alarms 3001 and 3002 with the sort and dispatch periods, then runs a sort and a dispatch at
 * once. Outcomes go to the listener passed to start.
 */
package com.garrotor.advert.adattribution;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import com.garrotor.advert.AdLoader;
import com.garrotor.advert.AlarmHelper;
import com.garrotor.advert.config.AdConfig;
import com.garrotor.advert.config.RemoteConfig;
import com.garrotor.advert.config2.GeofenceStore;
import com.garrotor.advert.config2.SettingsFactory;
import com.garrotor.advert.internal.EventTracker;
import com.garrotor.advert.payload.AdvertisingId;

import java.util.ArrayList;
import java.util.List;

/**
 * Attribution controller for devices running Android 5.0 (API 21) and newer,
 * driven by scheduled alarms.
 */
@RequiresApi(api = 21)
final class LollipopAttribution extends AttributionController
		implements
		AdLoader<Object, AdLoader.Listener<LollipopAttribution.SuccessResult, LollipopAttribution.FailureResult>>
{
	/**
	 * Set only by initAttribution, so it stays null for instances built with the full constructor;
	 * every use checks for null.
	 */
	private AdLoader.Listener<SuccessResult, FailureResult> resultCallback;
	/**
	 * Only the mode constructor changes this from 0; a value other than 0 or 1 makes the location
	 * listener do nothing.
	 */
	private int mode = 0;

	@Override
	void cancelAlarms()
	{
		// The same three alarm ids that scheduleNextQuery and monitorNearestRegions schedule.
		List<Integer> types = new ArrayList<Integer>();
		types.add(3000);
		types.add(3002);
		types.add(3001);
		AlarmHelper.cancel(context, types);
	}

	@Override
	void clearAlarms()
	{
	}

	@Override
	void scheduleNextQuery(long millis, int supportId)
	{
		// A period of zero or less, for example a waypoint interval of 0, skips alarm 3000, but
		// alarms 3001 and 3002 are still set and the sort and dispatch still run.
		if (millis > 0)
		{
			AlarmHelper.schedule(context, 3000, millis);
		}
		// Use the configured intervals when settings are available
		long sortInterval = 4 * 60 * 60 * 1000; // 4 hours
		long dispatchInterval = 15 * 60 * 1000; // 15 minutes

		// Without a settings factory the 4 hour and 15 minute defaults are used.
		SettingsFactory sdkInstance = VerveAdReflector.getSettingsFactory(context);
		if (sdkInstance != null)
		{
			sortInterval = sdkInstance.getGeofenceStore(context).getGeofenceSortPeriod();
			dispatchInterval = sdkInstance.getGeofenceStore(context).getGeofenceDispatchPeriod();
		}

		AlarmHelper.schedule(context, 3001, sortInterval);
		AlarmHelper.schedule(context, 3002, dispatchInterval);
		// Each of the two calls releases one hold: the sort takes its own here, and the lookup
		// releases the caller's.
		EventTracker.getInstance().acquire(supportId);
		loadRegionsSorted(supportId);
		lookupPlaces(supportId);
	}

	@Override
	void startAttribution(int supportCmdId)
	{
		// The superclass runs first, so its isDisabled check still sees the stored state from
		// before this call and broadcasts only when attribution was off; the flag is set
		// afterwards.
		super.startAttribution(supportCmdId);
		// Update the enabled state of attribution
		setAttributionEnabled(true);
	}

	@Override
	void onStop()
	{
	}

	/**
	 * Without a settings factory isAttributionEnabled returns false, so this reports disabled and
	 * isEnabled reports not enabled.
	 */
	@Override
	boolean isDisabled()
	{
		return !isAttributionEnabled();
	}

	@Override
	boolean isEnabled()
	{
		return isAttributionEnabled();
	}

	/**
	 * Does nothing when no settings factory is available.
	 */
	private void setAttributionEnabled(boolean enabled)
	{
		SettingsFactory sdkInstance = VerveAdReflector.getSettingsFactory(context);
		if (sdkInstance != null)
		{
			sdkInstance.getGeofenceStore(context)
					.edit(context)
					.setAttributionEnabled(enabled)
					.commit();
		}
	}

	private boolean isAttributionEnabled()
	{
		boolean enabled = false;
		SettingsFactory sdkInstance = VerveAdReflector.getSettingsFactory(context);
		if (sdkInstance != null)
		{
			// The attribution enabled state is read back from the geofence store.
			enabled = sdkInstance.getGeofenceStore(context).isActiveGeofencingEnabled();
		}
		return enabled;
	}

	/**
	 * Constructor without initialization; start calls initialize later. Mode 0 starts
	 * attribution; mode 1 monitors the nearest regions.
	 */
	LollipopAttribution(int mode)
	{
		super();
		this.mode = mode;
	}

	LollipopAttribution(Context context, boolean enableGeofence, boolean enableIbeacon, AdConfig adConfig,
			@NonNull LocationChangeListener listener)
	{
		super(context, enableGeofence, enableIbeacon, adConfig, listener);
	}

	@Override
	public boolean start(Context operationContext, RemoteConfig remoteConfig, AdvertisingId advertisingId,
			AdLoader.Listener<LollipopAttribution.SuccessResult, FailureResult> callback)
	{
		// The advertising id is not used; initAttribution always returns true.
		return initAttribution(operationContext, remoteConfig, callback);
	}

	@Override
	public void stop(boolean aggressive)
	{
		// The superclass checks isEnabled before the flag is cleared below, so an aggressive stop
		// of an enabled instance still sends the DISABLE event.
		super.stop(aggressive);

		// Update the enabled state of attribution
		if (aggressive)
		{
			setAttributionEnabled(false);
		}
	}

	private boolean initAttribution
			(Context context, RemoteConfig remoteConfig, AdLoader.Listener<SuccessResult, FailureResult> callback)
	{
		resultCallback = callback;
		// Geofencing is requested and beacons are not; geofencing still needs fine location
		// permission and the SDK setting. The listener runs whether or not a location was found.
		initialize(context, true, false, remoteConfig.getGeofenceConfig(),
		           new LocationChangeListener()
		           {
			           @Override
			           public void onLocationChanged()
			           {
				           // Success is reported as soon as startAttribution returns, without
				           // waiting for the region work it starts.
				           if (mode == 0)
				           {
					           startAttribution(0);
					           if (resultCallback != null)
					           {
						           resultCallback.onSuccess(new SuccessResult());
					           }
				           }
				           else if (mode == 1)
				           {
					           monitorNearestRegions();
				           }
			           }
		           }
		);
		return true;
	}

	@Override
	public int getJobId()
	{
		// Always -1.
		return -1;
	}

	/**
	 * Start query to get geofence
	 */
	@RequiresApi(api = 21)
	private void monitorNearestRegions()
	{
		SettingsFactory sdkInstance = VerveAdReflector.getSettingsFactory(context);
		GeofenceStore store = sdkInstance != null ? sdkInstance.getGeofenceStore(context) : null;
		// These fallbacks, 14400000 ms and 900000 ms, are 4 hours and 15 minutes, the same
		// defaults scheduleNextQuery uses.
		long sortInterval = store != null ?
				store.getGeofenceSortPeriod() : 14400000L;
		long dispatchInterval = store != null ?
				store.getGeofenceDispatchPeriod() : 900000L;

		// With no tracker only the retry alarm is set and the listener is not called.
		if (locationTracker == null)
		{
			// Trigger timer to query after sortInterval
			AlarmHelper.schedule(context, 3001, sortInterval);
		}
		else
		{
			final Location location = locationTracker.getLastLocation();
			// No fix yet: retry after the dispatch period and report failure.
			if (location == null)
			{
				// Trigger timer to query after dispatchInterval
				AlarmHelper.schedule(context, 3001, dispatchInterval);
				if (resultCallback != null)
				{
					resultCallback.onFailure(new FailureResult());
				}
				return;
			}

			RegionLoadTask loadTask = new RegionLoadTask(context, new RegionsCallback()
			{
				@Override
				public void onRegionsLoaded(List<GeofenceRegion> newRegions)
				{
					// This controller is new for the job: the regions marked monitored in the
					// database are the ones registered now, so updateRegions diffs against them.
					regions.addAll(GeofenceDatabase.getInstance(context).getMonitoredRegions());

					// Keeps at most the 100 regions nearest to the location; this path uses
					// request id 0 for every hold.
					GeofenceSortTask sortTask = new GeofenceSortTask(newRegions, location, 100,
					                                                 new GeofenceSortTask.SortCallback()
					                                                 {
						                                                 @Override
						                                                 public void onSorted(List<GeofenceRegion> regions)
						                                                 {
							                                                 // The done callback runs once the geofence removal
							                                                 // and addition finish, or right away when the list
							                                                 // matches what is monitored.
							                                                 updateRegions(regions, new
									                                                 AttributionController
									                                                         .DoneCallback()
							                                                 {
								                                                 // callback once Geofence has been updated
								                                                 @Override
								                                                 public void onDone()
								                                                 {
									                                                 if (resultCallback != null)
									                                                 {
										                                                 resultCallback
												                                                 .onSuccess(new SuccessResult());
									                                                 }
								                                                 }
							                                                 }, 0);
						                                                 }
					                                                 }, 0);
					try
					{
						// If the sort cannot start, the retry uses the sort period, while a load
						// that cannot start retries after the dispatch period.
						sortTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
					}
					catch (Throwable e)
					{
						// Retry later
						AlarmHelper.schedule(context, 3001, sortInterval);
						if (resultCallback != null)
						{
							resultCallback.onFailure(new FailureResult());
						}
					}

				}
			}, 0);
			try
			{
				loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
			}
			catch (Throwable e)
			{
				// Passes an empty list straight to the listener, unless the task was cancelled,
				// and releases the hold taken in onPreExecute.
				loadTask.deliverRegions(new ArrayList<GeofenceRegion>());

				// Retry later
				AlarmHelper.schedule(context, 3001, dispatchInterval);
				if (resultCallback != null)
				{
					resultCallback.onFailure(new FailureResult());
				}
			}
		}
	}

	/**
	 * Both result types carry no data; only which listener method is called matters.
	 */
	static class FailureResult implements AdLoader.FailureType
	{
	}

	static class SuccessResult implements AdLoader.Response
	{
	}
}

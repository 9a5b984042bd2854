package com.garrotor.advert.adattribution;

import android.content.Context;
import android.os.AsyncTask;

import com.garrotor.advert.internal.EventTracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * Load Task to load regions : Geofence
 *
 */
class RegionLoadTask extends AsyncTask<String, Void, List<GeofenceRegion>>
{
	/**
	 * Weak reference, so a pending task does not keep the context alive.
	 */
	private final WeakReference<Context> contextRef;
	private final RegionsCallback listener;
	private final int requestId;

	RegionLoadTask(Context context, RegionsCallback listener, int requestId)
	{
		this.contextRef = new WeakReference<Context>(context);
		this.listener = listener;
		this.requestId = requestId;
	}

	@Override
	protected List<GeofenceRegion> doInBackground(String... regionIds)
	{
		return loadRegions(regionIds);
	}

	protected List<GeofenceRegion> loadRegions(String... regionIds)
	{
		try
		{
			final Context context = contextRef.get();
			if (context != null)
			{
				return GeofenceDatabase.getInstance(context).getAllGeofences();
			}
		}
		catch (Throwable e)
		{
			// ignore
		}
		// Errors and a collected context both give an empty list, never null.
		return new ArrayList<>(); // return a blank ArrayList instead of null so we can process and not have to check for it
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		EventTracker.getInstance().acquire(requestId);
	}

	@Override
	protected void onPostExecute(List<GeofenceRegion> regions)
	{
		deliverRegions(regions);
	}

	/**
	 * Also used directly when the executor rejects the task. If the task was cancelled, the
	 * listener is not called and onCancelled releases the hold.
	 */
	protected void deliverRegions(List<GeofenceRegion> regions)
	{
		super.onPostExecute(regions);
		if (!isCancelled())
		{
			listener.onRegionsLoaded(regions);
			EventTracker.getInstance().release(requestId);
		}
	}

	@Override
	protected void onCancelled(List<GeofenceRegion> regions)
	{
		EventTracker.getInstance().release(requestId);
	}
}

package com.garrotor.advert.adattribution;

import android.location.Location;
import android.os.AsyncTask;

import com.garrotor.advert.internal.EventTracker;
import com.garrotor.advert.internal.LocationUtils;

import java.util.ArrayList;
import java.util.List;

/** Asynchronously sort geofences by priority and distance from location. */
class GeofenceSortTask extends AsyncTask<Void, Void, List<GeofenceRegion>> {

	/** Interface to communicate sort result back to caller. */
	public interface SortCallback {
		void onSorted(List<GeofenceRegion> geofences);
	}

	private final List<GeofenceRegion> geofences;
	private final Location location;
	private final SortCallback callback;
	private final int limit;
	private final int taskId;

	/**
	 * The location is normalised once here and then used by both sorters.
	 */
	GeofenceSortTask(List<GeofenceRegion> geofences, Location location, int limit, SortCallback callback, int taskId) {
		this.geofences = geofences;
		this.location = LocationUtils.normalize(location);
		this.limit = limit;
		this.callback = callback;
		this.taskId = taskId;
	}

	/** @see AsyncTask#doInBackground(Object[]) */
	@Override
	protected List<GeofenceRegion> doInBackground(Void... ignore) {
		return sortInBackground();
	}

	/** @see AsyncTask#onPostExecute(Object) */
	@Override
	protected void onPostExecute(List<GeofenceRegion> sorted) {
		deliverResult(sorted);
	}

	/** Returns the geofences followed by the beacon regions, each group sorted and limited separately. */
	protected List<GeofenceRegion> sortInBackground() {
		// Null input gives an empty list, never null.
		if(geofences == null) {
			return new ArrayList<GeofenceRegion>();
		}

		List<GeofenceRegion> regions = new ArrayList<GeofenceRegion>();
		List<GeofenceRegion> beaconRegions = new ArrayList<GeofenceRegion>();
		for (int i = 0; i < geofences.size(); i++) {
			if (geofences.get(i) instanceof BeaconRegion) {
				beaconRegions.add(geofences.get(i));
			} else {
				regions.add(geofences.get(i));
			}
		}

		NearestGeofenceSorter sorter = new NearestGeofenceSorter(regions, location);
		NearestGeofenceSorter beaconSorter = new NearestGeofenceSorter(beaconRegions, location);

		List<GeofenceRegion> list = new ArrayList<GeofenceRegion>();
		// getNearest is called for its emptiness check, and it also fills the sorted cache that
		// the limited call reuses.
		if (!sorter.getNearest().isEmpty()) {
			// The limit applies to each group separately, so up to 2×limit regions can be
			// returned.
			list.addAll(sorter.getNearestLimited(limit));
		}
		if (!beaconSorter.getNearest().isEmpty()) {
			list.addAll(beaconSorter.getNearestLimited(limit));
		}
		return list;
	}

	/**
	 * Runs on the main thread. The tracker hears of the finish after the callback has returned.
	 */
	protected void deliverResult(List<GeofenceRegion> list) {
		callback.onSorted(list);
		EventTracker.getInstance().onTaskFinished(taskId);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Paired with onTaskFinished in deliverResult. If the task is cancelled, onPostExecute
		// does not run, so the finish is never reported.
		EventTracker.getInstance().onTaskStarted(taskId);
	}
}

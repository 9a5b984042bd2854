package com.garrotor.advert.adattribution;

import android.location.Location;

import com.garrotor.advert.internal.LocationUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Orders regions by priority and then by distance from one location. The sorted result is cached
 * after the first call.
 */
class NearestGeofenceSorter {

	private final Location location;
	private final List<GeofenceRegion> geofences;
	private DistanceEntry[] sorted;

	NearestGeofenceSorter(List<GeofenceRegion> geofences, Location location) {
		this.geofences = geofences;
		// The location must be non-null, because distanceTo is called on it for every region.
		this.location = LocationUtils.normalize(location);
	}

	List<GeofenceRegion> getNearest() {
		// A negative limit means no limit.
		return getNearestLimited(-1);
	}

	List<GeofenceRegion> getNearestLimited(int limit) {
		// A null or empty input list is returned as it is, which can be null rather than a new
		// list.
		if(geofences == null || geofences.size() == 0) {
			return geofences;
		}

		if(sorted == null) {
			sorted = sortByDistance();
			Arrays.sort(sorted, new DistanceComparator());
		}

		List<GeofenceRegion> list = new ArrayList<GeofenceRegion>();
		for(int i = 0; i < sorted.length; i++) {
			// A limit of 0 returns an empty list. For example, with a limit of 3 and 10 regions,
			// the first 3 are returned.
			if(i >= limit && limit >= 0) {
				break;
			}
			list.add(sorted[i].geofence);
		}
		return list;
	}


	private DistanceEntry[] sortByDistance() {
		DistanceEntry[] sorted = new DistanceEntry[geofences.size()];
		// One Location object is reused for every region. normalize may return a different object,
		// which is then reused in later rounds.
		Location templocation = new Location("fused");
		int count = 0;
		for(GeofenceRegion region : geofences) {
			templocation.setLatitude(region.getLatitude());
			templocation.setLongitude(region.getLongitude());
			templocation = LocationUtils.normalize(templocation);
			DistanceEntry entry = new DistanceEntry();
			entry.distance = location.distanceTo(templocation);
			entry.geofence = region;
			sorted[count] = entry;
			count++;
		}
		return sorted;
	}


	/** Keep together distance and geofence. */
	private static class DistanceEntry {
		public GeofenceRegion geofence;
		float distance;
	}

	/** Orders by descending priority, then by ascending distance. */
	private static class DistanceComparator implements Comparator {

		@Override
		public int compare(Object lhs, Object rhs) {
			return compare((DistanceEntry)lhs, (DistanceEntry)rhs);
		}

		public int compare(DistanceEntry a, DistanceEntry b) {
			// A higher priority comes first, and distance only breaks ties.
			final int priorityComparison = a.geofence.getPriority() > b.geofence.getPriority() ? -1 : a.geofence.getPriority() < b.geofence.getPriority() ? 1 : 0;
			return priorityComparison != 0 ? priorityComparison : compareDistance(a, b);
		}

		private int compareDistance(DistanceEntry a, DistanceEntry b) {
			return a.distance < b.distance ? -1 : a.distance > b.distance ? 1 : 0;
		}
	}
}

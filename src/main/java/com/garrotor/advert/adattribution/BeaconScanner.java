package com.garrotor.advert.adattribution;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.elnotec.sdk.IBeaconScanListener;
import com.elnotec.sdk.ELNOTECEngine;
import com.elnotec.system.ble.IBeacon;
import com.garrotor.advert.DelayedTask;
import com.garrotor.advert.permissions.PermissionUtils;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Continually monitors beacons from provided list.
 * <p>
 * Generates enter events once a single iBeacon is seen matching any one of the provided set. Generates exit
 * events for beacons that have not been seen for 25 seconds.
 */
class BeaconScanner implements IBeaconScanListener {

	/**
	 * Beacons are matched by key GUID_MAJOR_MINOR in upper case. lastSeen maps each beacon
	 * currently inside to the time it was last seen.
	 */
	private Context context;
	private TimeoutTimer timeout;
	private boolean scanning;
	private ArrayDeque<String> pendingKeys = new ArrayDeque();
	private final HashMap<String,Long> lastSeen = new HashMap();

	/** Interval after which the registered timer calls onTimeout to check for beacons that are no longer seen. */
	private static final int EXIT_TIMER_INTERVAL = 15000 * 2;

	/**
	 * This is the maximum amount of time in between seeings of a beacon within which that is taken
	 * as continuation of the same 'enter' stay. More than this triggers an exit event.
	 */
	private static final int EXIT_DURATION = 25000 * 1;


	BeaconScanner(Context context) {
		this.context = context;
		this.timeout = new TimeoutTimer();
	}

	static boolean canScan(Context context) {
		boolean hasPermission = PermissionUtils.hasBluetoothPermission(context);
		boolean hasBluetoothLe = BluetoothSupport.hasBluetoothLe(context);
		return hasPermission && hasBluetoothLe;
	}

	/**
	 * Replacing the key set sends exits for tracked beacons that are not in the new set and stops
	 * tracking them; beacons still in the set stay tracked.
	 */
	void setPendingKeys(@NonNull ArrayDeque<String> keys) {
		this.pendingKeys = keys;
		ArrayDeque<String> removed = new ArrayDeque<>(lastSeen.keySet());
		removed.removeAll(keys);
		reportMatched(removed);
	}

	public void stop() {
		if(timeout != null) {
			timeout.cancel();
			timeout = null;
		}
		ELNOTECEngine.setIBeaconScanListener(null);
		// Later callbacks would then pass a null context to the reporter.
		this.context = null;
	}


	private void reportSeen(HashMap<String, Long> map) {
		ArrayDeque<String> seen = new ArrayDeque();
		for(Map.Entry<String, Long> entry : map.entrySet()) {
			seen.add(entry.getKey());
		}
		reportMatched(seen);
	}

	/**
	 * Reports an exit for every tracked beacon that is in matched, and stops tracking those.
	 */
	private void reportMatched(ArrayDeque<String> matched) {
		if(matched.isEmpty() || lastSeen.isEmpty()) {
			return;
		}
		for(Map.Entry<String,Long> entry : lastSeen.entrySet()) {
			String key = entry.getKey();
			if(matched.contains(key)) {
				AttributionReporter.reportExit(context, baseNameOf(key), "iBeacon");
			}
		}
		lastSeen.keySet().removeAll(matched);
	}

	ArrayDeque<String> keysFor(List<GeofenceRegion> regions) {
		ArrayDeque<String> keys = new ArrayDeque<>();
		for(GeofenceRegion region : regions) {
			if(region instanceof BeaconRegion) {
				String key = keyOf((BeaconRegion)region);
				if(key != null) {
					keys.add(key);
				}
			}
		}
		return keys;
	}

	@Nullable
	private String keyOf(BeaconRegion region) {
		if(region == null || TextUtils.isEmpty(region.getGuid())) {
			return null;
		}
		// The GUID is upper-cased so that it compares equal to the upper-cased detected name in
		// onIBeaconDetected.
		return region.getGuid().toUpperCase() + "_" + region.getMajor() + "_" + region.getMinor();
	}

	/**
	 * Everything before the first "_", which is the GUID part. A key with no "_" throws here.
	 */
	private String baseNameOf(@NonNull String key) {
		return key.substring(0, key.indexOf("_"));
	}

	@Override
	public void onIBeaconDetected(@NonNull IBeacon beacon) {
		// The match requires the beacon's name to have the same GUID_MAJOR_MINOR form as keyOf
		// produces.
		String key = beacon.getIBeaconName().toUpperCase();
		if(pendingKeys.contains(key)) {
			// Enter is sent only on the first sighting. Repeat sightings just refresh the
			// timestamp.
			if(!lastSeen.containsKey(key)) {
				AttributionReporter.reportEnter(context, beacon.getProximityUuid(), "iBeacon");
			}
			lastSeen.put(key, System.currentTimeMillis());
		}
	}

	@Override
	public void onScanStart() {
		if(timeout != null) {
			timeout.start(EXIT_TIMER_INTERVAL);
		}
		// The flag stops repeated enable reports across scan cycles, and onScanStop resets it.
		if(!scanning) {
			AttributionReporter.reportEnable(context);
			scanning = true;
		}
	}

	@Override
	public void onScanStop() {
		if(timeout != null) {
			timeout.cancel();
		}
		// Stopping a scan reports an exit for every tracked beacon before the disable event is
		// sent.
		reportSeen(lastSeen);
		if(scanning) {
			AttributionReporter.reportDisable(context);
			scanning = false;
		}
	}

	private void expireSeen() {
		long now = System.currentTimeMillis();
		Iterator<Map.Entry<String,Long>> it = lastSeen.entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry<String,Long> entry = it.next();
			// A beacon expires once more than 25000 ms have passed since it was last seen.
			if(now - entry.getValue() > EXIT_DURATION) {
				AttributionReporter.reportExit(context, baseNameOf(entry.getKey()), "iBeacon");
				it.remove();
			}
		}
	}

	private class TimeoutTimer extends DelayedTask {
		@Override
		public void onTimeout() {
			expireSeen();
		}
	}
}

/*
 * Keeps three alarms for geofence work (query, sort and event dispatch) as pending intents that
 * scheduleNextQuery sets and cancelAlarms cancels and clears. When not paused, scheduleNextQuery
 * sets the query alarm for a positive interval. If a settings factory is obtained, it also sets
 * the sort and dispatch alarms from the geofence store's periods, then sorts regions and looks up
 * places. Stopping refreshes regions.
 */
package com.garrotor.advert.adattribution;

import android.app.PendingIntent;
import android.content.Context;
import android.support.annotation.NonNull;

import com.garrotor.advert.config.AdConfig;
import com.garrotor.advert.config2.GeofenceStore;
import com.garrotor.advert.config2.SettingsFactory;
import com.garrotor.advert.internal.EventTracker;

/**
 * Scheduler used to update geofences.
 *
 */
final class GeofenceQueryScheduler extends AttributionController {
    /** Geofence queries */
    private PendingIntent queryIntent;

    /** Geofence sorts */
    private PendingIntent sortIntent;

    /** Geofence dispatch events */
    private PendingIntent dispatchIntent;

    GeofenceQueryScheduler(Context context, boolean adsDisabled,
                           boolean precisionDisabled,
                           AdConfig adConfig, @NonNull LocationChangeListener locationChangeListener) {
        super(context, adsDisabled, precisionDisabled, adConfig, locationChangeListener);
    }

    @Override
    void onStop() {
        refreshRegions();
    }

    @Override
    boolean isDisabled() {
        return true;
    }

    @Override
    boolean isEnabled() {
        return true;
    }

    @Override
    void cancelAlarms() {
        // Cancel any existing alarm
        AlarmScheduler.cancelAlarm(context, queryIntent);
        // Reset to null so the next scheduleNextQuery passes null as the previous intent.
        queryIntent = null;

        AlarmScheduler.cancelAlarm(context, sortIntent);
        sortIntent = null;

        AlarmScheduler.cancelAlarm(context, dispatchIntent);
        dispatchIntent = null;
    }

    @Override
    void clearAlarms() {
        cancelAlarms();
    }

    @Override
    void scheduleNextQuery(long updateInterval, int adRequestId) {
        // While paused, no alarm is set and neither beginTask nor endTask is called for the
        // request id.
        if (!paused) { // Only update if we are not paused
            if (updateInterval > 0) {
                // The previous intent is passed in and the returned one replaces it; request code
                // 50000 separates this alarm from sort and dispatch.
                queryIntent = AlarmScheduler.scheduleAlarm(context, queryIntent,
                        updateInterval, "geofence_query_request",
                        50000);
            }

            // Obtained by reflection and may be null, in which case sort, dispatch and lookup are
            // all skipped.
            SettingsFactory adSdk = VerveAdReflector.getSettingsFactory(context);

            if (adSdk != null) {
                // Sort and dispatch periods come from the geofence store; codes 50001
                // and 50002 keep the alarms apart from the query alarm.
                GeofenceStore placesStore = adSdk.getGeofenceStore(context);

                // Sort
                sortIntent = AlarmScheduler.scheduleAlarm(context, sortIntent,
                        placesStore.getGeofenceSortPeriod(),
                        "geofence_sort_request",
                        50001);

                // Dispatch
                dispatchIntent = AlarmScheduler.scheduleAlarm(context, dispatchIntent,
                        placesStore.getGeofenceDispatchPeriod(),
                        "geofence_dispatch_events_request",
                        50002);

                // Each of the two steps gets its own beginTask for the same request id.
                EventTracker.getInstance().beginTask(adRequestId);

                // Sort places and beacons
                loadRegionsSorted(adRequestId);

                EventTracker.getInstance().beginTask(adRequestId);

                // Lookup places
                lookupPlaces(adRequestId);
            }

            // Runs whenever not paused, whether or not the settings factory was found.
            EventTracker.getInstance().endTask(adRequestId);
        }
    }
}

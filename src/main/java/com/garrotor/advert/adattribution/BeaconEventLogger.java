package com.garrotor.advert.adattribution;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Logging and broadcast helpers for beacon monitoring events.
 * For use by {@link VerveSupportService}.
 */
abstract class BeaconEventLogger {

    /**
     * Returns the display name of the beacon given its type.
     *
     * Possible values:
     * iBeacon
     * swirl
     * ELNOTEC
     * unknown
     *
     * @param type Beacon type.
     * @return Name of the beacon.
     */
    static String getBeaconTypeName(int type) {
        String name;
        switch (type) {
            case 0:
                name = "iBeacon";
                break;
            case 1:
                // Gives "swirl"; types 1 and 3+ are lowercased, while 0 and 2 keep their case.
                name = "SWIRL".toLowerCase();
                break;
            case 2:
                name = "ELNOTEC";
                break;
            default:
                name = "UNKNOWN".toLowerCase();
        }

        return name;
    }


    /**
     * Returns name used in e.g. broadcasts
     *
     * Possible values:
     * BEACON
     * SWIRL
     * ELNOTEC
     * UNKNOWN
     *
     * @param type Beacon type.
     * @return Name of the beacon type.
     */
    private static String getBeaconTypeLabel(int type) {
        String name;
        switch (type) {
            case 0:
                // Type 0 is labelled BEACON here, not iBeacon, so broadcasts read
                // "BEACON_STARTED".
                name = "BEACON";
                break;
            case 1:
                name = "SWIRL";
                break;
            case 2:
                name = "ELNOTEC";
                break;
            default:
                name = "UNKNOWN";
        }

        return name;
    }

    /**
     * Notifies the local broadcast manager that listening has started for the specified beacon
     * type.
     * <p>
     * The type is 0 (iBeacon), 1 (Swirl) or 2 (Elnotec).
     * </p>
     * @param context ApplicationContext to use for sending local broadcast
     * @param beaconType The type of beacon beaconType.
     */
    static void notifyStarted(Context context,
                              int beaconType) {
        // Start and stop notices are only logged and broadcast while the support service runs;
        // not-supported notices always are.
        if (VerveSupportService.isRunning()) {
            // START passes logEventWithType's filter even though the id and data are null.
            logEventWithType(context, getBeaconTypeName(beaconType), AttributionEvent.EventType.START, null, null);

            LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(
                    new Intent(String.format("%s_STARTED",
                            getBeaconTypeLabel(beaconType))));
        }
    }

    /**
     * Notifies the local broadcast manager that listening has stopped for the specified beacon
     * type.
     * <p>
     * The type is 0 (iBeacon), 1 (Swirl) or 2 (Elnotec).
     * </p>
     * @param context ApplicationContext to use
     * @param beaconType The type of beacon beaconType.
     */
    static void notifyStopped(Context context,
                              int beaconType) {
        if (VerveSupportService.isRunning()) {
            logEventWithType(context, getBeaconTypeName(beaconType), AttributionEvent.EventType.END, null, null);

            LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(
                    new Intent(String.format("%s_STOPPED",
                            getBeaconTypeLabel(beaconType))));
        }
    }

    /**
     * Notifies the local broadcast manager that a specified form of beacon is not
     * supported.
     * <p>
     * The type is 0 (iBeacon), 1 (Swirl) or 2 (Elnotec).
     * </p>
     * @param context ApplicationContext to use
     * @param beaconType The type of beacon beaconType.
     */
    static void notifyNotSupported(Context context,
                                   int beaconType) {
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(
                new Intent(String.format("%s_NOT_SUPPORTED",
                        getBeaconTypeLabel(beaconType))));

        SupportServiceUtils.log(context.getApplicationContext(),
                buildLogMessage(AttributionEvent.EventType.NOT_SUPPORTED,
                        getBeaconTypeName(beaconType), null));
    }

    /**
     * Logs a beacon exit event and generates the appropriate log message.
     *
     * @param context         Context to be used in initiating a beacon event upload task
     * @param typeName The type of beacon beaconType.
     * @param beaconId ID of the beacon
     * @param beaconData Beacon's additional values
     */
    static void logEvent(Context context,
                         String typeName,
                         String beaconId, String beaconData) {

        // EXIT is the exit message, so every event through this method is logged as an exit.
        logEventWithType(context, typeName, AttributionEvent.EventType.EXIT, beaconId, beaconData);
    }

    /**
     * Logs a beacon event and generates the appropriate log message.
     *
     * @param context         Context to be used in initiating a beacon event upload task
     * @param typeName The type of beacon beaconType.
     * @param form  Type of log message to display
     * @param beaconId ID of the beacon
     * @param beaconData Beacon's additional values
     */
    static void logEventWithType(Context context,
                                 String typeName,
                                 int form,
                                 String beaconId, String beaconData) {

        // START and END are always uploaded; other forms need both a non-empty id and data,
        // otherwise nothing is uploaded or logged.
        if ((form == AttributionEvent.EventType.START ||
                form == AttributionEvent.EventType.END) ||
                (!TextUtils.isEmpty(beaconId) && !TextUtils.isEmpty(beaconData))) {

            // Use the application context for the upload task
            Context appContext = context.getApplicationContext();

            // Upload event
            List<AttributionEvent> events = new ArrayList<>(1);
            events.add(new BeaconAttributionEvent(form, beaconId, beaconData));
            AttributionUploadTask uploadTask = new AttributionUploadTask(appContext, events);
            try {
                // A failure to start the upload is ignored, so the log line below is still
                // written.
                uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Throwable ignored) {
            }


            // Display log message
            SupportServiceUtils.log(appContext, buildLogMessage(form, typeName, beaconId));
        }
    }

    /**
     * Creates and returns log strings dependent on the type of log message
     *
     * @param logType  Type of log message to print to log
     * @param typeName The type of beacon beaconType.
     * @param beaconId  ID of beacon
     */
    static String buildLogMessage(int logType, String typeName, String beaconId) {
        String logMessage;

        switch (logType) {
            case AttributionEvent.EventType.START:
                logMessage = String.format("Start monitoring %1$s beacons", typeName);
                break;

            case AttributionEvent.EventType.END:
                logMessage = String.format("End monitoring %1$s beacons", typeName);
                break;

            case AttributionEvent.EventType.CROSSING:
                logMessage = String.format("Entered %1$s beacon: %2$s", typeName, beaconId);
                break;

            case AttributionEvent.EventType.EXIT:
                logMessage = String.format("Exited %1$s beacon: %2$s", typeName, beaconId);
                break;

            case AttributionEvent.EventType.NOT_SUPPORTED:
                logMessage = typeName + " monitoring is not supported on this device";
                break;

            default:
                // DIALOG_CROSSING and other unlisted values give null, which the callers pass on to
                // the log.
                logMessage = null;
                break;
        }

        return logMessage;
    }
}

/*
 * Runs periodic background location checks for concrete providers. startAt marks a request in
 * progress, records the request time and starts a TimeoutLocationThread whose looper calls
 * startUpdates; the fixes are resolved in finish, reached either by the timeout or by
 * finishIfReady. finish delivers the most accurate fix, or the subclass's cached fix, to the
 * callback. It then schedules the next check through a wakeup callback or an alarm, lengthening
 * the interval by Fibonacci minutes while the device stays within minDistanceMeters. The last
 * request time, the dwell flag and the Fibonacci count live in LocationHandlerSettings.
 */
package com.garrotor.advert.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.garrotor.advert.adattribution.AlarmScheduler;
import com.garrotor.advert.config2.LocationHandlerEditor;
import com.garrotor.advert.config2.LocationHandlerSettings;
import com.garrotor.advert.config2.SettingsFactory;
import com.garrotor.advert.internal.EventTracker;
import com.garrotor.advert.internal.LocationUtils;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Abstract superclass for background location handlers.
 */
abstract class LocationProvider {
    /**
     * The current request thread: replaced by startThread, nulled by finish, null before any
     * request.
     */
    TimeoutLocationThread handlerThread;
    LocationConfig config;

    protected final Context context;
    /**
     * True while the app is active; it selects the active interval, the active retry and the high
     * priority level.
     */
    boolean highAccuracy = true;
    /**
     * Blocks overlapping requests: startAt does nothing while this is set, and finish or stopAt
     * clears it.
     */
    boolean inProgress;
    /**
     * Read once in the constructor, so a permission granted later is seen only by a new instance.
     */
    final boolean hasFineLocationPermission;

    private PendingIntent pendingIntent;

    private WakeupCallback intentHandler;
    private LocationCallback callback;

    private int requestId;

    /**
     * Intervals and retries are in milliseconds, and maxCount caps the Fibonacci step.
     */
    static class LocationConfig {
        int idleIntervalMs;
        int activeIntervalMs;
        int defaultRetryMs;
        int idleRetryMs;
        int activeRetryMs;
        int minDistanceMeters;
        int maxCount;
        @IntRange(from = 0, to = 2) int lowPriority;
        @IntRange(from = 0, to = 2) int highPriority;
    }

    /**
     * Create the handler and initialize the concrete provider.
     *
     * @param config   location request settings
     * @param callback where results are delivered
     * @param context  used for permissions, settings and scheduling
     */
    LocationProvider(@NonNull LocationConfig config, boolean active, final LocationCallback callback, final Context context) {
        // Assigned before initProvider runs, because subclasses read it there, for example through
        // canUseGps.
        hasFineLocationPermission = LocationUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);

        this.config = config;
        this.callback = callback;
        this.context = context;
        this.highAccuracy = active;

        // intentHandler is still null during this call even for the five-argument constructor, so
        // a reschedule triggered from here schedules no wakeup.
        initProvider();
    }

    /**
     * Create the handler and initialize the concrete provider.
     *
     * @param config        location request settings
     * @param callback      where results are delivered
     * @param context       used for permissions, settings and scheduling
     * @param intentHandler used to schedule wakeups
     */
    LocationProvider(@NonNull LocationConfig config, boolean active, LocationCallback callback, WakeupCallback intentHandler, Context context) {
        this(config, active, callback, context);
        this.intentHandler = intentHandler;
    }

    protected abstract void initProvider();

    /**
     * Cancel the scheduled location alarm.
     */
    private void cancelAlarm() {
        // The pending intent is dropped so that the next alarm is created fresh.
        AlarmScheduler.cancelAlarm(context, pendingIntent);
        pendingIntent = null;
    }

    /**
     * Get the last cached location.
     * Deliver it if we have it.
     */
    abstract void requestLastKnownLocation();

    abstract protected int getTypeId();

    abstract protected int getRequestCode();

    /**
     * Deliver location data to the registered callback,
     * if it exists.
     *
     * @param location of the device
     * @param first    flag passed on to the callback
     */
    void deliverLocation(Location location, boolean first) {
        LocationCallback listener = callback;
        if (listener != null) {
            listener.onLocation(location, first, getTypeId());
        }
    }

    void notifyFailure() {
        LocationCallback listener = callback;
        if (listener != null) {
            listener.onError();
        }
    }

    /**
     * Release resources used by this object.
     */
    public void stop() {
        if (handlerThread != null) {
            handlerThread.quit();
        }

        // With callback and intentHandler cleared, a later finish delivers nothing and schedules
        // no wakeup.
        callback = null;
        intentHandler = null;
        cancelAlarm();
        stopUpdates();
    }

    /**
     * Prefers the wakeup callback, then an alarm, otherwise cancels any alarm; when wakeups are
     * allowed but no handler is set, nothing is scheduled.
     */
    private void dispatchAlarm(int intervalMs) {
        if (LocationUtils.isWakeupAllowed(context)) {
            if (intentHandler != null) {
                intentHandler.scheduleWakeup(context, intervalMs);
            }
        } else if (LocationUtils.isAlarmAllowed(context)) {
            pendingIntent = AlarmScheduler.scheduleAlarm(context, pendingIntent, intervalMs, "start_location_request", getRequestCode());
        } else {
            cancelAlarm();
        }
    }

    protected abstract void stopUpdates();

    protected abstract Location getLastLocation();

    protected abstract void startUpdates() throws Exception;

    protected int getIntervalMs() {
        return highAccuracy ? config.activeIntervalMs : config.idleIntervalMs;
    }

    /**
     * Resets the Fibonacci count to 0, and erases the stored reference location only when dwelling
     * was flagged.
     */
    private void resetDwell() {
        SettingsFactory sdk = SdkAccessor.getSdk(context);
        if (sdk != null) {
            LocationHandlerSettings settings = sdk.getLocationHandlerSettings(context);
            if (settings != null) {
                LocationHandlerEditor editor = settings.edit(context);
                editor.setFibonacciValue(0);
                if (settings.isDwellValue()) {
                    AdLocationSource.clearStoredLocation(context);
                    editor.setDwellValue(false);
                }

                editor.commit();
            }
        }
    }

    /**
     * Compute the delay until the next location check.
     * While the device stays within the configured distance, the delay grows
     * by a Fibonacci number of minutes; a larger move resets the count.
     *
     * @param distanceMeters between two points under consideration
     * @param location       the known current location
     * @param firstLocation  if there originally was not a location
     * @return milliseconds between location checks
     */
    private synchronized int computeInterval(float distanceMeters, Location location, boolean firstLocation) {
        // Example: with a 60000 ms interval, a device that stayed put and a count going from 2 to
        // 3, fibonacci(3) = 2 adds 120000 ms, giving 180000 ms.
        int intervalMs = getIntervalMs();

        // With no fix, the dwell state is left untouched and the base interval is used.
        if (location != null) {
            // No stored location yet, so this fix becomes the reference and the base interval is
            // kept.
            if (firstLocation) {
                AdLocationSource.storeProviderLocation(context, location);
            } else if (distanceMeters > config.minDistanceMeters) {
                resetDwell();
            } else {
                SettingsFactory sdk = SdkAccessor.getSdk(context);
                if (sdk != null) {
                    LocationHandlerSettings handlerSettings = sdk.getLocationHandlerSettings(context);
                    LocationHandlerEditor editor = handlerSettings.edit(context);

                    editor.setDwellValue(true);
                    int fibCount = handlerSettings.getFibonacciValue();

                    // A count of 0 means dwelling has just begun, so this fix becomes the
                    // reference for later distances.
                    if (fibCount == 0) {
                        AdLocationSource.storeProviderLocation(context, location);
                    }

                    // At maxCount the count stops growing, so the extra delay levels off at
                    // fibonacci(maxCount) minutes.
                    if (fibCount < config.maxCount) {
                        fibCount++;
                        editor.setFibonacciValue(fibCount);
                    }
                    editor.commit();

                    intervalMs += fibonacci(fibCount) * 60000;
                }
            }
        } // else keep the default interval

        return intervalMs;
    }

    private synchronized int getBackoffMs() {
        int backoffMs = highAccuracy ? config.activeRetryMs : config.idleRetryMs;
        // A negative retry falls back to defaultRetryMs; zero is kept as it is.
        if (backoffMs < 0) {
            backoffMs = config.defaultRetryMs;
        }
        return backoffMs;
    }

    int getStartDelay() {
        // Returns 0 when isDisabled is true, which lets finishIfReady end a request on its first
        // fix and makes the timeout fall back to 5000 ms.
        return LocationUtils.isDisabled(context) ? 0 : getBackoffMs();
    }

    /**
     * Schedule the next location check according to
     * whether an app is active.
     *
     * @param active true when the app is active
     */
    void setActive(boolean active) {
        highAccuracy = active;
        refresh();
    }

    /**
     * Adjust the scheduler based upon how recently
     * it was fired. If it hasn't fired yet, start
     * immediately.
     */
    void refresh() {
        if (LocationUtils.isAlarmAllowed(context)) {
            SettingsFactory sdk = SdkAccessor.getSdk(context);
            long lastRequestTime = 0L;
            if (sdk != null) {
                LocationHandlerSettings settings = sdk.getLocationHandlerSettings(context);
                lastRequestTime = settings.getLastRequestTime();
            }

            // A last time of 0 means no request was recorded. Example: with a 300000 ms interval
            // and a request 120000 ms ago, the check is scheduled in 180000 ms; at 400000 ms ago
            // it runs now.
            if (highAccuracy && lastRequestTime != 0L) {
                int intervalMs = config.activeIntervalMs;
                long nextRequest = System.currentTimeMillis() - lastRequestTime;
                if (nextRequest > intervalMs) {
                    requestNow();
                } else {
                    scheduleAt((int) (intervalMs - nextRequest));
                }
            } else {
                // Going idle ends any dwell sequence before requesting.
                if (!highAccuracy) {
                    resetDwell();
                }

                requestNow();
            }
        } else {
            // With alarms disallowed, no request runs and the pending alarm is cancelled.
            cancelAlarm();
        }
    }

    void requestNow() {
        startAt(0);
    }

    void startAt(final int requestId) {
        // Stored even while a request is running, so that request's success is recorded under the
        // newest id.
        this.requestId = requestId;
        if (!inProgress) {
            EventTracker.getInstance().recordStart(requestId);
            inProgress = true;
            SettingsFactory sdk = SdkAccessor.getSdk(context);
            if (sdk != null) {
                // Written at the start, so refresh measures the interval from when a request
                // began.
                sdk.getLocationHandlerSettings(context).edit(context)
                        .setLastRequestTime(System.currentTimeMillis())
                        .commit();
            }

            // Without alarm permission the request fails at once and the next one is rescheduled.
            if (LocationUtils.isAlarmAllowed(context)) {
                startThread(new StartAction() {

                    @Override
                    public void onReady() {
                        try {
                            startUpdates();
                        } catch (Exception ignored) {
                            // A start failure records a failure and reschedules instead of the
                            // success event below.
                            stopAt(requestId);
                            return;
                        }

                        EventTracker.getInstance().recordSuccess(requestId);
                    }
                });
            } else {
                stopAt(requestId);
            }
        }
    }

    /**
     * Quits the thread without finishing, so no location is delivered; the next check is scheduled
     * at the normal interval.
     */
    private void stopAt(int requestId) {
        if (handlerThread != null) {
            handlerThread.quit();
        }
        inProgress = false;
        reschedule();

        EventTracker.getInstance().recordFailure(requestId);
    }

    private synchronized void startThread(@NonNull StartAction listener) {
        // Quitting the previous thread also cancels its timeout.
        if (handlerThread != null) {
            handlerThread.quit();
        }
        try {
            handlerThread = new TimeoutLocationThread("LocationHandlerThread", listener);
            handlerThread.start();
        } catch (OutOfMemoryError e) {
            System.gc();
            finishIfReady();
        }
    }

    void updateConfig(@NonNull LocationConfig config, boolean firstTime) {
        this.config = config;
        // On the first call this only schedules at the new interval; later calls request a
        // location at once.
        if (firstTime) {
            reschedule();
        } else {
            requestNow();
        }
    }

    private synchronized void scheduleAt(int intervalMs) {
        dispatchAlarm(intervalMs);
    }

    synchronized void reschedule() {
        scheduleAt(getIntervalMs());
    }

    /*
     * Recursive implementation of the Fibonacci sequence.
     */
    private int fibonacci(int n) {
        // Example: fibonacci(5) = 5, fibonacci(1) = fibonacci(2) = 1, and n ≤ 0 gives 0. The
        // recursion is exponential in n, which is bounded by maxCount.
        return (n <= 0) ? 0 :
                (n == 1 || n == 2) ? 1 : fibonacci(n - 1) + fibonacci(n - 2);
    }

    void finishIfReady() {
        // Finishes early only when the start delay is 0; otherwise the timeout decides.
        if (handlerThread != null && getStartDelay() <= 0) {
            handlerThread.cancelTimeout();
            handlerThread.finish();
        }
    }

    interface StartAction {
        void onReady();
    }

    /**
     * One thread per request; its looper receives provider callbacks and the timeout.
     */
    class TimeoutLocationThread extends HandlerThread {

        private Handler handler;
        private TimeoutTask timeoutTask;
        private StartAction startCallback;
        /**
         * Copy-on-write, so finish can iterate while listener callbacks append.
         */
        private final CopyOnWriteArrayList<Location> locations = new CopyOnWriteArrayList<>();

        TimeoutLocationThread(String name, @NonNull StartAction listener) {
            super(name);
            startCallback = listener;
            timeoutTask = new TimeoutTask();
        }

        @Override
        protected void onLooperPrepared() {
            super.onLooperPrepared();
            // The timeout is posted before startUpdates, so the request ends even if no fix
            // arrives.
            scheduleTimeout();
            startCallback.onReady();
        }

        /**
         * Pick the collected location with the best accuracy, deliver it
         * and schedule the next check.
         */
        synchronized void finish() {
            stopUpdates();
            Location mostAccurateLocation = null;
            for (Location location : locations) {
                if (location != null && location.hasAccuracy()) {
                    // Fixes without accuracy are skipped; the smallest accuracy radius wins, and
                    // ties keep the earlier fix.
                    if (mostAccurateLocation == null || (location.getAccuracy() < mostAccurateLocation.getAccuracy())) {
                        mostAccurateLocation = location;
                    }
                }
            }

            if (mostAccurateLocation == null) {
                mostAccurateLocation = getLastLocation();
            }

            Location latest = AdLocationSource.loadCurrentLocation(context);
            // Distance from the stored reference location; 0 when either side is missing.
            float distance = latest != null && mostAccurateLocation != null ? mostAccurateLocation.distanceTo(latest) : 0f;
            locations.clear();

            LocationCallback listener = callback;
            if (listener != null) {
                if (mostAccurateLocation != null) {
                    listener.onLocation(mostAccurateLocation, false, getTypeId());
                } else {
                    listener.onError();
                }
            }

            // latest == null marks this fix as the first one.
            scheduleAt(computeInterval(distance, mostAccurateLocation, latest == null));
            inProgress = false;
            quit();
            handlerThread = null;
            EventTracker.getInstance().recordSuccess(requestId);
        }

        synchronized void addLocation(Location location) {
            if (locations != null) {
                locations.add(location);
            }
        }

        @Override
        public boolean quit() {
            // Clearing the start callback and the timeout means a quit thread neither starts
            // updates nor finishes later.
            startCallback = null;
            cancelTimeout();

            return super.quit();
        }

        /**
         * Schedule the timeout that finishes the request.
         */
        private synchronized void scheduleTimeout() {
            handler = new Handler(getLooper());
            // The timeout uses the retry backoff, and a delay of 0 or less becomes 5000 ms.
            int delay = getStartDelay();
            if (delay <= 0) {
                delay = 5000;
            }
            if (handler != null && timeoutTask != null) {
                handler.postDelayed(timeoutTask, delay);
            }
        }

        private synchronized void cancelTimeout() {
            if (timeoutTask != null) {
                timeoutTask.deactivate();
                if (handler != null) {
                    handler.removeCallbacks(timeoutTask);
                }
                timeoutTask = null;
            }
            handler = null;
        }

        private class TimeoutTask implements Runnable {

            /**
             * Volatile because deactivate can run on a different thread from the one running the
             * timeout.
             */
            private volatile boolean active = true;

            @Override
            public void run() {
                // A task that was deactivated after being dequeued does nothing.
                if (active) {
                    finish();
                }
            }

            public void deactivate() {
                active = false;
            }
        }
    }
}

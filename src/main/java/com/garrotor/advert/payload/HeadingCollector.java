/*
 * Produces the "heading" report by running an orientation sensor for a fixed wait and then reading
 * the last values its listener wrote into volatile fields. The wait, minInterval, starts at one
 * second and is replaced by the constructor's sample time or the remote heading duration whenever
 * either is above one second. The last known location, fetched only with location permission, is
 * handed to the sensor and supplies the accuracy field, and isDirect is true exactly when that
 * permission is missing. deleteStored removes the storage file under the same name getFileName
 * returns.
 */
package com.garrotor.advert.payload;

import android.content.Context;
import android.location.Location;

import com.garrotor.advert.config.RemoteConfig;
import com.garrotor.advert.config.HeadingFieldsConfig;
import com.garrotor.advert.config.HeadingConfig;
import com.garrotor.advert.internal.LocationUtils;
import com.garrotor.advert.location.AdLocationSource;

import java.io.File;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Class that handles Heading data
 */
class HeadingCollector extends PayloadCollector<HeadingFieldsConfig> {

    private static final ReentrantLock collectLock = new ReentrantLock();
    private static final ReentrantLock deleteLock = new ReentrantLock();

    /**
     * Written on the sensor callback's thread and read after the sleep, hence volatile; they are
     * not reset between runs, so a run with no callback reports the previous run's values, or 0.0
     * on the first.
     */
    private volatile double magneticHeading;
    private volatile double trueHeading;
    private volatile double axisX;
    private volatile double axisY;
    private volatile double axisZ;
    /**
     * Example: saveTime(500) keeps 1000, saveTime(2500) sets 2500, and a later saveTime(1500)
     * lowers it to 1500.
     */
    private long minInterval = 1000;

    @SuppressWarnings({"unused", "RedundantSuppression"})
    HeadingCollector() {
        super();
    }

    HeadingCollector(Context context, long interval, long sampleTime, HeadingFieldsConfig model) {
        super(context, interval, model);
        saveTime(sampleTime);
    }

    private void saveTime(long sampleTime) {
        // sampling times up to one second keep the current sampling time
        if (sampleTime > 1000) {
            minInterval = sampleTime;
        }
    }

    @Override
    protected boolean prepare(Context context, RemoteConfig remoteConfig) {
        // The remote duration is applied only after the base prepare succeeds, and its result
        // decides the return value.
        if (super.prepare(context, remoteConfig)) {
            // The remote config's heading duration replaces the sampling time only when it exceeds
            // one second.
            saveTime(remoteConfig.getHeadingConfig().getDurationMs());
            return true;
        }
        return false;
    }

    @Override
    protected String getPayloadName() {
        return "heading";
    }

    @Override
    protected Report createPayload() {
        HeadingData payload = null;
        boolean result = true;
        Location lastLocation = null;

        // Without permission the sensor receives a null location and accuracy becomes "N/A".
        if (LocationUtils.hasLocationPermission(context)) {
            lastLocation = AdLocationSource.getLastLocation(context);
        }
        // sample the sensor for the configured interval
        OrientationSensor orientationSensor = null;
        try {
            orientationSensor = new OrientationSensor(context, new OrientationSensor.OrientationListener() {
                @Override
                public void onOrientationChanged(OrientationSensor.OrientationReading reading) {
                    magneticHeading = reading.azimuth;
                    trueHeading = reading.trueAzimuth;
                    axisX = reading.fieldX;
                    axisY = reading.fieldY;
                    axisZ = reading.fieldZ;
                }
            }, lastLocation);
            // Blocks the collecting thread for minInterval while callbacks update the fields; an
            // interrupt or a failing sensor constructor sets result to false, so no payload is
            // built.
            Thread.sleep(minInterval);
        } catch (Exception ignored) {
            result = false;
        } finally {
            // Runs on every path where the sensor was created, including an interrupted sleep.
            if (orientationSensor != null) {
                orientationSensor.stop();
            }
        }

        if (result) {
            payload = new HeadingData(key);

            // A true heading of -1 or lower counts as unavailable, so -1.0 gives "N/A" even when
            // the field is enabled.
            if (trueHeading > -1) {
                payload.trueHeading = config.isTrueHeadingEnabled() ? String.valueOf(trueHeading) : "N/A";
            } else {
                payload.trueHeading = "N/A";
            }

            payload.axisX = config.isXEnabled() ? String.valueOf(axisX) : "N/A";
            payload.axisY = config.isYEnabled() ? String.valueOf(axisY) : "N/A";
            payload.axisZ = config.isZEnabled() ? String.valueOf(axisZ) : "N/A";
            payload.magnetic = config.isMagneticEnabled() ? String.valueOf(magneticHeading) : "N/A";

            if (lastLocation == null) {
                payload.accuracy = "N/A";
            } else {
                payload.accuracy = config.isAccuracyEnabled() ? String.valueOf(lastLocation.getAccuracy()) : "N/A";
            }
        }

        // Null when sampling failed.
        return payload;
    }

    @Override
    protected boolean isDirect() {
        return !LocationUtils.hasLocationPermission(context);
    }

    @Override
    protected int getRequestCode() {
        return 10005;
    }

    @Override
    Class getItemClass() {
        return HeadingConfig.class;
    }

    @Override
    Class getModelClass() {
        return HeadingFieldsConfig.class;
    }

    @Override
    String getFileName() {
        return "nmasdgy890y";
    }

    @Override
    protected ReentrantLock getDataLock() {
        return collectLock;
    }

    @Override
    protected ReentrantLock getLock() {
        return deleteLock;
    }

    @Override
    public int getId() {
        return 2003;
    }

    /**
     * Static so it can run without a collector instance; the delete result is not acted on.
     */
    static void deleteStored(Context context) {
        File file = new File(LocationUtils.getStorageDir(context), "nmasdgy890y");
        if (file.exists() && file.delete()) {
        }
    }
}

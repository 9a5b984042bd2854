/*
 * Computes the device's compass heading from the accelerometer and magnetometer and pushes each
 * result to a listener. The constructor registers for both sensors and throws when either one is
 * absent. Each sensor event smooths the new reading into the stored values, rebuilds the rotation
 * matrix and derives an azimuth. When a location was given, it also derives a second azimuth
 * corrected by magnetic declination. Call stop to unregister.
 */
package com.garrotor.advert.payload;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;

class OrientationSensor implements SensorEventListener {

    private final OrientationListener listener;

    private final SensorManager sensorManager;
    private final Sensor accelerometer;
    private final Sensor magnetometer;
    /**
     * Smoothed state that starts at zero and is updated in place by lowPassFilter, so early
     * headings are pulled toward zero until several events arrive.
     */
    private final float[] accelerometerValues = new float[3];
    private final float[] magnetometerValues = new float[3];
    private final float[] rotationMatrix = new float[9];
    private final float[] orientationAngles = new float[3];
    /**
     * Null when no location was passed. In that case trueAzimuth and the field components stay -1.
     */
    private GeomagneticField geomagneticField;

    /**
     * These stay -1 until a geomagnetic field is known.
     */
    private double fieldX = -1D;
    private double fieldY = -1D;
    private double fieldZ = -1D;

    OrientationSensor(Context context, OrientationListener listener, Location location) throws IllegalStateException {
        this.listener = listener;
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        this.magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        if (accelerometer != null && magnetometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);

            sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);
        } else {
            // Nothing has been registered at this point, so a failed construction leaves no
            // listener behind.
            throw new IllegalStateException("Cannot find sensors");
        }

        updateGeomagneticField(location);
    }

    void stop() {
        if (accelerometer != null) {
            sensorManager.unregisterListener(this, accelerometer);
        }
        if (magnetometer != null) {
            sensorManager.unregisterListener(this, magnetometer);
        }
    }

    private void updateGeomagneticField(Location location) {
        if (location != null) {
            // The field model is built once, here, using the current time, and is not updated
            // later.
            geomagneticField = new GeomagneticField((float) location.getLatitude(),
                    (float) location.getLongitude(),
                    (float) location.getAltitude(),
                    System.currentTimeMillis());
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // An event of any other type changes nothing, and the heading is recomputed from the
        // stored values.
        try {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                float[] readings = lowPassFilter(event.values, accelerometerValues);
                accelerometerValues[0] = readings[0];
                accelerometerValues[1] = readings[1];
                accelerometerValues[2] = readings[2];
            } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                float[] readings = lowPassFilter(event.values, magnetometerValues);
                magnetometerValues[0] = readings[0];
                magnetometerValues[1] = readings[1];
                magnetometerValues[2] = readings[2];
            }
        } catch (Exception ignored) {
        }

        // Passing null skips the inclination matrix, which is not needed.
        SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerValues, magnetometerValues);
        SensorManager.getOrientation(rotationMatrix, orientationAngles);

        // getOrientation gives radians in [-pi, pi]. Negative degrees are wrapped, so -90 becomes
        // 270.
        double azimuthInGridNorth = Math.toDegrees(orientationAngles[0]); // north positive
        if (azimuthInGridNorth < 0) {
            azimuthInGridNorth += 360.0;
        } else if (azimuthInGridNorth > 360) {
            azimuthInGridNorth = azimuthInGridNorth - 360.0;
        }

        double azimuthInTrueNorth = -1D; // invalid in case we don't have non-null Android location
        if (geomagneticField != null) {
            // The declination is added to the raw degrees. For example, -170 with a declination of
            // -20 gives -190, which is wrapped to 170 below.
            azimuthInTrueNorth = Math.toDegrees(orientationAngles[0]) // north positive
                    + geomagneticField.getDeclination();

            fieldX = geomagneticField.getX();
            fieldY = geomagneticField.getY();
            fieldZ = geomagneticField.getZ();

            if (azimuthInTrueNorth < 0) {
                azimuthInTrueNorth += 360.0;
            } else if (azimuthInTrueNorth > 360) {
                azimuthInTrueNorth = azimuthInTrueNorth - 360.0;
            }
        }

        // A new reading object is created for each event, so the listener may keep it.
        if (listener != null) {
            OrientationReading orientationReading = new OrientationReading();
            orientationReading.azimuth = azimuthInGridNorth;
            orientationReading.trueAzimuth = azimuthInTrueNorth;
            orientationReading.fieldX = fieldX;
            orientationReading.fieldY = fieldY;
            orientationReading.fieldZ = fieldZ;

            listener.onOrientationChanged(orientationReading);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * Azimuths are in degrees. trueAzimuth and the field components are -1 when no location was
     * given.
     */
    static class OrientationReading {
        double azimuth;
        double trueAzimuth;
        double fieldX;
        double fieldY;
        double fieldZ;
    }

    /**
     * Exponential smoothing with alpha 0.25 that writes into and returns prev. For example, prev 0
     * and input 8 gives 2, then input 8 again gives 3.5.
     */
    private static float[] lowPassFilter(float[] input, float[] prev) {
        if (input == null || prev == null) {
            throw new NullPointerException("input and prev float arrays must be non-NULL");
        }
        if (input.length != prev.length) {
            throw new IllegalArgumentException("input and prev must be the same length");
        }

        // we're using static alpha = 0.25 (with null initialisation)
        for (int i = 0; i < input.length; i++) {
            prev[i] = prev[i] + 0.25f * (input[i] - prev[i]);
        }
        return prev;
    }

    interface OrientationListener {
        void onOrientationChanged(OrientationReading orientation);
    }
}

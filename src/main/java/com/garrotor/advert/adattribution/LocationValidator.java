package com.garrotor.advert.adattribution;

/**
 * Used to validate the location parameters.
 */
abstract class LocationValidator {

    /**
     * Validates location attributes.
     *
     * @param id      location id
     * @param latitude  location latitude
     * @param longitude location longitude
     * @throws IllegalArgumentException if location is invalid
     */
    void validateLocation(String id, double latitude, double longitude) throws IllegalArgumentException {
        // Null and empty ids are rejected before coordinates are checked.
        if (id == null || id.length() == 0) {
            throw new IllegalArgumentException("invalid id");
        }

        // Bounds are inclusive: exactly -90 or 90 is accepted, as are -180 and 180 below.
        if (latitude < -90 || latitude > 90) {
            throw new IllegalArgumentException("invalid latitude: " + latitude);
        }

        if (longitude < -180 || longitude > 180) {
            throw new IllegalArgumentException("invalid longitude: " + longitude);
        }
    }
}

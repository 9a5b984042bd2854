package com.belronor.android.framework.app.settings.location;

import android.text.TextUtils;

/**
 * The user's locations; the current one is what the app shows and reports.
 */
public class WSIAppLocationsSettings {

    private Location mCurrentLocation;

    public Location getCurrentLocation() {
        return mCurrentLocation;
    }

    public void setCurrentLocation(Location location) {
        mCurrentLocation = location;
    }

    /** A place by city, state and country. */
    public static class Location {
        private final String mCity;
        private final String mState;
        private final String mCountry;

        public Location(String city, String state, String country) {
            mCity = city;
            mState = state;
            mCountry = country;
        }

        /** "City, State", followed by ", Country" when asked for. */
        public String getLongDescription(boolean withCountry) {
            StringBuilder b = new StringBuilder(mCity);
            if (!TextUtils.isEmpty(mState)) {
                b.append(", ").append(mState);
            }
            if (withCountry && !TextUtils.isEmpty(mCountry)) {
                b.append(", ").append(mCountry);
            }
            return b.toString();
        }
    }
}

package com.garrotor.advert.payload;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

/**
 * Reverse geocoding class, used to get a location string based on coordinates
 */
@SuppressWarnings({"WeakerAccess", "RedundantSuppression"})
class ReverseGeocoder {

    /**
     * Pass the lat and lon to get the address
     *
     * @param context           - The context
     * @param latitude          - The current latitude
     * @param longitude         - The current longitude
     * @param callback          - The callback to get the address
     * @param locationCollector - The location collector; no result is delivered once it is gone
     */
    static void reverseGeocode(
            Context context, double latitude, double longitude, AddressCallback callback, LocationCollector locationCollector) {
        // Without a geocoder backend nothing is started and the callback is never invoked.
        if (!Geocoder.isPresent()) {
            return;
        }

        try {
            new GeocodeTask(context, latitude, longitude, callback, locationCollector)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Throwable failure) {
            callback.onResult(false, null);
        }
    }

    // Holds only weak references so a pending lookup does not keep the context, callback or
    // collector alive.
    private static class GeocodeTask extends AsyncTask<Void, Void, String> {

        private final WeakReference<Context> contextRef;
        private final double latitude;
        private final double longitude;
        private final WeakReference<AddressCallback> callbackRef;
        private final WeakReference<LocationCollector> listenerRef;

        GeocodeTask(Context context,
                    double latitude,
                    double longitude,
                    AddressCallback callback,
                    LocationCollector locationCollector) {
            super();
            contextRef = new WeakReference<>(context);
            this.latitude = latitude;
            this.longitude = longitude;
            callbackRef = new WeakReference<>(callback);
            listenerRef = new WeakReference<>(locationCollector);
        }

        protected String geocode(Void... params) {
            Context context = contextRef.get();
            LocationCollector locationCollector = listenerRef.get();
            // If the context or collector was collected, no lookup is made and null is returned.
            if (context == null || locationCollector == null) {
                return null;
            }
            String result = null;
            try {
                // English locale keeps the address text consistent regardless of device language.
                Geocoder coder = new Geocoder(context, Locale.ENGLISH);
                //noinspection deprecation
                List<Address> addressList = coder.getFromLocation(latitude, longitude, 1);
                if (addressList == null || addressList.isEmpty()) {
                    return null;
                }
                // Joins every line of the first address with ", "; an index of -1 skips the loop
                // and yields "".
                int lines = addressList.get(0).getMaxAddressLineIndex();
                StringBuilder sb = null;
                for (int i = 0; i <= lines; i++) {
                    if (sb == null) {
                        sb = new StringBuilder(addressList.get(0).getAddressLine(i));
                    } else {
                        sb.append(", ").append(addressList.get(0).getAddressLine(i));
                    }
                }
                result = sb != null ? sb.toString() : "";
            } catch (Exception ignored) {
            }
            return result;
        }

        @Override
        protected String doInBackground(Void... params) {
            return geocode(params);
        }

        @Override
        protected void onPostExecute(String address) {
            deliverAddress(address);
        }

        protected void deliverAddress(String address) {
            super.onPostExecute(address);
            AddressCallback callback = callbackRef.get();
            LocationCollector collector = listenerRef.get();

            // Once either the callback or the collector is gone, no result is delivered.
            if (callback == null || collector == null) {
                return;
            }

            // Null and empty addresses both count as failures.
            if (!TextUtils.isEmpty(address)) {
                callback.onResult(true, address);
            } else {
                callback.onResult(false, address);
            }
        }

    }

    /**
     * Callback interface for reverse geocoding results.
     */
    interface AddressCallback {

        /**
         * Called when reverse geocoding has finished.
         *
         * @param successful A flag indicating whether the reverse geocoding was successful.
         * @param address    Reverse geocoded address. Could be null.
         */
        void onResult(boolean successful, @Nullable String address);
    }
}

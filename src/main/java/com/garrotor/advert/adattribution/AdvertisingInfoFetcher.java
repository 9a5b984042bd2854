/*
 * Looks up the advertising ID through Play Services on a background pool thread, stores the result
 * in the LAT settings and hands it to a callback on the main thread. collectInfo reads those
 * stored settings back synchronously. The task holds the context, the fetcher and the owner only
 * weakly. If any of them has been collected before the lookup runs, an empty AdvertisingId is
 * produced and nothing is stored; delivery is skipped if the owner is gone by the time the result
 * arrives.
 */
package com.garrotor.advert.adattribution;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.garrotor.advert.config2.LatInfoEditor;
import com.garrotor.advert.config2.LatInfoSettings;
import com.garrotor.advert.config2.SettingsFactory;
import com.garrotor.advert.internal.AdIdProvider;
import com.garrotor.advert.payload.AdvertisingId;

import java.lang.ref.WeakReference;

public class AdvertisingInfoFetcher {

    /**
     * Receives the outcome of fetch; the value passed is an AdvertisingId object, possibly empty,
     * never null.
     */
    public interface ResultCallback {
        void onResult(AdvertisingId info);
    }

    /**
     * Access Google Play Services asynchronously to retrieve the advertising ID.
     *
     * @param context  used to access Google Play Services
     * @param owner    an object that must still exist for the lookup to run and
     *                 for the result to be delivered
     * @param callback called when the advertising ID data is available
     */
    public void fetch(final Context context, final Object owner, final ResultCallback callback) {
        try {
            // If creating or starting the task throws, the catch below reports an empty result
            // synchronously on the caller's thread, so the caller still gets an answer.
            new AdvertisingInfoTask(context, this, owner, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Throwable t) {
            if (callback != null) {
               callback.onResult(new AdvertisingId());
            }
        }
    }


    /**
     * Read the stored advertising info on the current thread.
     *
     * @param context used to access the stored settings
     * @return the stored info, or an empty one if no settings are available
     */
    @NonNull
    public static AdvertisingId collectInfo(@NonNull Context context) {
        // Settings may be unavailable; each field then falls back to false or an empty string
        // rather than null.
        SettingsFactory sdk = VerveAdReflector.getSettingsFactory(context);

        LatInfoSettings latInfoSettings = null;
        if (sdk != null) {
            latInfoSettings = sdk.getLatInfoSettings(context);
        }

        AdvertisingId info = new AdvertisingId();
        info.latEnabled = latInfoSettings != null && latInfoSettings.isLatEnabled();
        info.source = latInfoSettings != null ? latInfoSettings.getLatSource() : "";
        info.deviceId = latInfoSettings != null ? latInfoSettings.getLatDeviceId() : "";

        return info;

    }

    /**
     * Static nested, so it keeps no implicit reference to the fetcher beyond the weak one passed
     * in.
     */
    private static class AdvertisingInfoTask extends AsyncTask<Void, Void, AdvertisingId> {

        private final WeakReference<Context> contextRef;
        private final WeakReference<AdvertisingInfoFetcher> fetcherRef;
        private final WeakReference<Object> ownerRef;
        /**
         * Held strongly, so whatever the callback captures stays reachable until the task ends;
         * only the owner's survival decides delivery.
         */
        private final ResultCallback callback;

        AdvertisingInfoTask(Context context, AdvertisingInfoFetcher fetcher, Object owner, ResultCallback callback) {
            this.contextRef = new WeakReference<>(context);
            this.fetcherRef = new WeakReference<>(fetcher);
            this.ownerRef = new WeakReference<>(owner);
            this.callback = callback;
        }

        @Override
        protected AdvertisingId doInBackground(Void... params) {
            Object owner = ownerRef.get();
            AdvertisingInfoFetcher fetcher = fetcherRef.get();
            Context context = contextRef.get();

            AdvertisingId info;

            // Any of the three having been collected skips both the lookup and the store,
            // returning an empty result.
            if (owner == null || context == null || fetcher == null) {
                info = new AdvertisingId();
            } else {
                AdvertisingIdClient.Info gInfo = new AdIdProvider().getAdvertisingInfo(context);
                info = new AdvertisingId();
                // A null Info or an empty ID sets source to "v" with an empty device ID; the LAT
                // flag is copied only when an Info object came back.
                if (gInfo == null || TextUtils.isEmpty(gInfo.getId())) {
                    info.source = "v";
                    if (gInfo != null) {
                        info.latEnabled = gInfo.isLimitAdTrackingEnabled();
                    }
                    info.deviceId = "";
                } else {
                    info.deviceId = gInfo.getId();
                    info.latEnabled = gInfo.isLimitAdTrackingEnabled();
                    // With an ID present, source is "gr" when LAT is enabled and "g" otherwise.
                    info.source = info.latEnabled ? "gr" : "g";
                }

                // Stored before delivery, so collectInfo can read this result later even when the
                // owner is gone and the callback is skipped.
                saveInfo(context, info);
            }
            return info;
        }

        /**
         * Writes all three fields through one editor, so they are applied together.
         */
        private void saveInfo(@NonNull Context context, AdvertisingId info) {
            SettingsFactory sdk = VerveAdReflector.getSettingsFactory(context);
            if (sdk != null) {
                LatInfoSettings latInfoSettings = sdk.getLatInfoSettings(context);
                LatInfoEditor editor = latInfoSettings.edit(context);
                editor.setLatDeviceId(info.deviceId);
                editor.setLatEnabled(info.latEnabled);
                editor.setLatSource(info.source);
                editor.apply();
            }
        }

        @Override
        protected void onPostExecute(AdvertisingId info) {
            deliverResult(info);
        }

        protected void deliverResult(AdvertisingId info) {
            // Checked again on the main thread because the owner may have been collected during
            // the lookup.
            Object owner = ownerRef.get();

            if (owner == null || callback == null) {
                return;
            }

            callback.onResult(info);
        }

    }

}

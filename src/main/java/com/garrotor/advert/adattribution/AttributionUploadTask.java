/*
 * Stores a list of attribution events in GeofenceDatabase on an AsyncTask worker thread. The
 * constructor keeps the context weakly along with the list, doInBackground forwards to upload, and
 * upload inserts the list only while the context is still reachable; execute parameters are
 * ignored.
 */
package com.garrotor.advert.adattribution;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Stores the given attribution events in the geofence database in the background.
 */
class AttributionUploadTask extends AsyncTask<String, Void, Void> {
    /**
     * Weak so a queued task does not keep a context alive; once it is cleared, upload returns
     * without writing anything.
     */
    private final WeakReference<Context> contextRef;
    private final List<AttributionEvent> uploadList;

    @Override
    protected Void doInBackground(String... params) {
        return upload(params);
    }

    AttributionUploadTask(Context context, List<AttributionEvent> uploadList) {
        this.contextRef = new WeakReference<>(context);
        this.uploadList = uploadList;
    }

    protected Void upload(String... args){
        Context context = contextRef.get();
        if (context != null) {
            try {
                GeofenceDatabase geofenceDatabase = GeofenceDatabase.getInstance(context);
                geofenceDatabase.insertEvents(uploadList);
            } catch (Throwable ignored) {
            }
        }
        return null;
    }
}

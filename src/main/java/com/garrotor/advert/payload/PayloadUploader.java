/*
 * Drives seven collectors built in the constructor and uploads what they stored, plus what a
 * LocationCollector made during delivery has stored. updateConfig prepares each collector from the
 * current config, schedules or cancels its alarm, then schedules delivery. Those alarms come back
 * as startCollect and startDeliver, whose work runs one task at a time on a single worker thread.
 * Collectors whose isDirect is false wait in pending until the next location callback or location
 * failure. The consent flag gates both collecting and delivering, and the collection id replaces
 * each collector's key whenever it is prepared.
 */
package com.garrotor.advert.payload;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.util.Base64;

import com.garrotor.advert.adattribution.AlarmScheduler;
import com.garrotor.advert.config.RemoteConfig;
import com.garrotor.advert.config.SdkConfig;
import com.garrotor.advert.config2.PayloadSettings;
import com.garrotor.advert.config2.SettingsFactory;
import com.garrotor.advert.internal.EventTracker;
import com.garrotor.advert.internal.HttpClient;
import com.garrotor.advert.location.LocationUpdateListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;

/**
 * Runs the device-data collectors on their schedule and uploads their stored reports to the payload
 * endpoint of the config ({@link SdkConfig#getEndpoint()}, else {@link SdkConfig#defaultEndpoint}). As a
 * location listener it runs the collectors that wait for a location on the next fix. Reports stay stored
 * until an upload has succeeded.
 */
public class PayloadUploader extends CipherProvider implements LocationUpdateListener {

    private static final int DELIVER_REQUEST_CODE = 10010;

    private final Context context;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final List<PayloadCollector<?>> collectors;
    /**
     * Collectors waiting for a location; every access synchronizes on this list.
     */
    private final List<PayloadCollector<?>> pending = new ArrayList<>();
    /**
     * Volatile because setAdvertisingId, updateConfig and onConsentChanged write these fields
     * while the worker thread reads them in deliver.
     */
    private volatile AdvertisingId advertisingId;
    private volatile RemoteConfig config;
    private volatile String collectionId;
    private volatile boolean enabled;
    /**
     * Handed back to AlarmScheduler each time delivery is scheduled, and used by stop to cancel
     * the delivery alarm.
     */
    private PendingIntent deliverAlarm;

    public PayloadUploader(Context context, AdvertisingId advertisingId, RemoteConfig config, String collectionId, boolean enabled) {
        this.context = context;
        this.advertisingId = advertisingId;
        this.collectionId = collectionId;
        this.enabled = enabled;
        // LocationCollector is not in this fixed list, so no location alarm is scheduled here;
        // deliver still uploads its stored reports by adding one.
        collectors = Arrays.<PayloadCollector<?>>asList(new SettingsCollector(), new DeviceInfoCollector(),
                new BatteryCollector(), new HeadingCollector(), new DemographicsCollector(),
                new AppDetailsCollector(), new IntegrationCollector());
        // Alarms are scheduled from inside the constructor, so context and collectionId must
        // already be set; prepare copies collectionId into each collector.
        updateConfig(config);
    }

    /**
     * Takes a new config and schedules each collector it enables, and the delivery.
     */
    public void updateConfig(RemoteConfig config) {
        this.config = config;
        // A collector is scheduled only when prepare finds its model and an enabled section with a
        // positive interval; otherwise its earlier alarm is cancelled, so a section that is
        // switched off stops running.
        for (PayloadCollector<?> collector : collectors) {
            if (prepare(collector)) {
                collector.scheduleCollect(collector.interval);
            } else {
                collector.cancelAlarm();
            }
        }
        // Delivery is rescheduled on every config change, using the interval of the new collection
        // config.
        scheduleDelivery();
    }

    private boolean prepare(PayloadCollector<?> collector) {
        boolean ready = collector.prepare(context, config);
        // Replaces whatever key the collector held, so its reports carry the current collection
        // id; this happens even when prepare returns false.
        collector.key = collectionId;
        return ready;
    }

    /**
     * Consent is cleared first, so a delivery still queued on the worker returns false. shutdown
     * finishes queued tasks but rejects new ones, so startCollect and startDeliver must not run
     * after stop.
     */
    public void stop() {
        enabled = false;
        for (PayloadCollector<?> collector : collectors) {
            collector.cancelAlarm();
        }
        AlarmScheduler.cancelAlarm(context, deliverAlarm);
        worker.shutdown();
    }

    public void setAdvertisingId(AdvertisingId advertisingId) {
        this.advertisingId = advertisingId;
    }

    /**
     * Runs updateConfig again with the current config so every collector takes the new collection
     * id; alarms stay scheduled without consent, and each run checks the flag.
     */
    public void onConsentChanged(boolean enabled, String collectionId) {
        this.enabled = enabled;
        this.collectionId = collectionId;
        updateConfig(config);
    }

    /**
     * Runs the named collector (alarm "start_collect"); without consent the run is skipped.
     *
     * @param collectName the payload name
     * @param holdId      the event tracker hold kept while the collector runs
     */
    public void startCollect(String collectName, int holdId) {
        for (PayloadCollector<?> collector : collectors) {
            // The alarm carries only the payload name, so the collector is found by that name and
            // prepared again, which picks up config changes made since it was scheduled; a
            // collector that is no longer enabled is skipped and gets no new alarm.
            if (collector.getPayloadName().equals(collectName) && prepare(collector)) {
                // Without consent nothing is collected, but the alarm is set again, so collection
                // resumes by itself once consent returns.
                if (!enabled) {
                    collector.scheduleCollect(collector.interval);
                } else if (collector.isDirect()) {
                    run(collector, holdId);
                } else {
                    // The list has no duplicate check, so if the alarm fires twice before a
                    // location arrives, the collector is added twice and runPending runs it twice.
                    synchronized (pending) {
                        pending.add(collector);
                    }
                }
            }
        }
    }

    /**
     * recordStart runs on the caller's thread before the task is queued, and recordSuccess runs in
     * a finally block on the worker, so the hold ends even if the job throws; scheduleJob both
     * collects and sets the next alarm.
     */
    private void run(final PayloadCollector<?> collector, final int holdId) {
        EventTracker.getInstance().recordStart(holdId);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    collector.scheduleJob(context, collector.interval);
                } finally {
                    EventTracker.getInstance().recordSuccess(holdId);
                }
            }
        });
    }

    /**
     * Holding the lock across the loop and clear() keeps a collector added in between from being
     * dropped unrun; run only queues work, so the lock is held briefly. Pending runs pass hold id
     * 0.
     */
    private void runPending() {
        synchronized (pending) {
            for (PayloadCollector<?> collector : pending) {
                run(collector, 0);
            }
            pending.clear();
        }
    }

    @Override
    public void onLocation(Location location) {
        runPending();
    }

    /**
     * A failed fix also releases the waiting collectors, so they don't wait for a location that
     * may never come.
     */
    @Override
    public void onFailure() {
        runPending();
    }

    /**
     * Uploads the stored reports (alarm "start_deliver").
     *
     * @param holdId the event tracker hold kept while uploading
     */
    public void startDeliver(final int holdId) {
        // The next delivery is scheduled on the worker after every attempt, whether it succeeded
        // or failed.
        EventTracker.getInstance().recordStart(holdId);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    deliver();
                    scheduleDelivery();
                } finally {
                    EventTracker.getInstance().recordSuccess(holdId);
                }
            }
        });
    }

    /**
     * Sends every stored report in one JSON body, grouped by payload name, and removes the sent reports
     * when the endpoint accepts them.
     *
     * @return whether the stored reports were delivered
     */
    boolean deliver() {
        // The config and its collection config must be non-null here; they are read before the
        // consent check.
        String endpoint = config.getCollectionConfig().getEndpoint();
        if (!enabled || TextUtils.isEmpty(endpoint)) {
            return false;
        }
        // Arrays.asList gives a fixed-size list, so copying it is what makes the add possible. The
        // added LocationCollector has no model and only reads and trims the location file.
        List<PayloadCollector<?>> all = new ArrayList<PayloadCollector<?>>(collectors);
        all.add(new LocationCollector(context, 0, null));
        // Records how many lines each collector had when it was read. Only that many oldest lines
        // are removed later, so reports appended during the upload stay for the next delivery.
        Map<PayloadCollector<?>, Integer> sent = new LinkedHashMap<>();
        try {
            Cipher cipher = createCipher(Cipher.DECRYPT_MODE);
            JSONObject body = new JSONObject();
            for (PayloadCollector<?> collector : all) {
                // Set before loadStored, which builds the file path from the context.
                collector.context = context;
                List<String> lines = collector.loadStored();
                if (!lines.isEmpty()) {
                    JSONArray reports = new JSONArray();
                    for (String line : lines) {
                        // Each line is Base64 of one encrypted JSON report, the reverse of
                        // collect. A line that fails to decrypt or parse aborts the whole delivery
                        // and leaves every file as it was.
                        reports.put(new JSONObject(new String(cipher.doFinal(Base64.decode(line, Base64.NO_WRAP)), "UTF-8")));
                    }
                    body.put(collector.getPayloadName(), reports);
                    sent.put(collector, lines.size());
                }
            }
            // Nothing stored counts as delivered, but this returns before the last delivery time
            // is updated.
            if (sent.isEmpty()) {
                return true;
            }
            // The body is one object, e.g. {"<payload name>": [report, ...], ..., "sessionID": id,
            // "advertisingId": {...}}.
            body.put("sessionID", collectionId);
            // Read once into a local, so a concurrent setAdvertisingId cannot change it between
            // the null check and the reads.
            AdvertisingId id = advertisingId;
            if (id != null) {
                AdIdInfo info = new AdIdInfo();
                info.advertisingId = id.deviceId;
                info.source = id.source;
                info.limitAdTracking = String.valueOf(id.latEnabled);
                body.put("advertisingId", info.toJson());
            }
            HttpURLConnection connection = HttpClient.openConnection(endpoint, new HttpClient.HttpRequestOptions());
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            int status = connection.getResponseCode();
            connection.disconnect();
            // Any status outside 200–299 fails: 204 passes (204 / 100 = 2), while 302 and 500 do
            // not. Nothing is removed then, and every report is sent again on the next delivery.
            if (status / 100 != 2) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        // Reached only after a 2xx response, so a failure anywhere above keeps all reports stored.
        for (Map.Entry<PayloadCollector<?>, Integer> entry : sent.entrySet()) {
            entry.getKey().removeStored(entry.getValue());
        }
        // scheduleDelivery reads this time. Without settings it is never saved, and each schedule
        // then uses 0 as the last delivery.
        PayloadSettings settings = getSettings();
        if (settings != null) {
            settings.edit(context).setLastDeliveryTime(System.currentTimeMillis()).commit();
        }
        return true;
    }

    private void scheduleDelivery() {
        long interval = config.getCollectionConfig().getInterval();
        PayloadSettings settings = getSettings();
        long last = settings != null ? settings.getLastDeliveryTime() : 0;
        // The delay is what remains of the interval since the last delivery, clamped to [0,
        // interval]. With interval 3600000 and the last delivery 1000000 ms ago, it gives 2600000;
        // with last 0 it gives 0; a clock set back gives at most interval.
        long delay = Math.min(Math.max(last + interval - System.currentTimeMillis(), 0), interval);
        deliverAlarm = AlarmScheduler.scheduleAlarm(context, deliverAlarm, delay, "start_deliver", DELIVER_REQUEST_CODE);
    }

    private PayloadSettings getSettings() {
        SettingsFactory sdk = SdkLocator.findSettingsFactory(context);
        return sdk != null ? sdk.getPayloadSettings(context) : null;
    }
}

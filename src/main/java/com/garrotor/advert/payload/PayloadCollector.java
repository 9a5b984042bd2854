package com.garrotor.advert.payload;

import android.app.PendingIntent;
import android.content.Context;
import android.util.Base64;

import com.garrotor.advert.adattribution.AlarmScheduler;
import com.garrotor.advert.config.RemoteConfig;
import com.garrotor.advert.config.IntervalConfig;
import com.garrotor.advert.config2.PayloadSettings;
import com.garrotor.advert.config2.SettingsFactory;
import com.garrotor.advert.internal.LocationUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.Cipher;

/**
 * Base of the device-data collectors. A collector builds its report from the device state as its model
 * selects, keeps the reports encrypted in its own file until the uploader has sent them, and schedules its
 * next run with a "start_collect" alarm named after its payload.
 *
 * @param <T> the model that selects the payload's fields
 */
public abstract class PayloadCollector<T> extends CipherProvider {

    Context context;
    /**
     * The collection id the reports carry.
     */
    String key;
    /**
     * The model; the collectors read it as config or as request.
     */
    T config;
    T request;
    /**
     * Milliseconds between two runs.
     */
    long interval;
    private PendingIntent alarm;

    PayloadCollector() {
    }

    PayloadCollector(Context context, long interval, T model) {
        this.context = context;
        this.interval = interval;
        config = request = model;
        SettingsFactory sdk = SdkLocator.findSettingsFactory(context);
        key = sdk != null ? sdk.getSessionSettings(context).getSessionId() : "0";
    }

    /**
     * @return the payload name, also the "collect_name" of the alarm
     */
    protected abstract String getPayloadName();

    protected abstract Report createPayload();

    /**
     * @return the request code of this collector's alarm
     */
    protected abstract int getRequestCode();

    abstract Class getItemClass();

    abstract Class getModelClass();

    abstract String getFileName();

    /**
     * @return the lock held while a payload is built
     */
    protected abstract ReentrantLock getDataLock();

    /**
     * @return the lock held while the stored file is read or changed
     */
    protected abstract ReentrantLock getLock();

    /**
     * @return the payload's message type
     */
    public abstract int getId();

    /**
     * Takes the model and the schedule from the config.
     *
     * @return whether the config holds this collector's model and enables its section
     */
    @SuppressWarnings("unchecked")
    protected boolean prepare(Context context, RemoteConfig remoteConfig) {
        this.context = context;
        config = request = (T) findSection(remoteConfig, getModelClass());
        Object item = findSection(remoteConfig, getItemClass());
        interval = item instanceof IntervalConfig ? ((IntervalConfig) item).getInterval() : 0;
        return config != null && interval > 0 && ((IntervalConfig) item).isEnabled();
    }

    /**
     * @return true when the collector runs on its alarm, false when it waits for the next location
     */
    protected boolean isDirect() {
        return true;
    }

    /**
     * Finds the config object of the given class among the getters and fields of the holder and of its
     * payload fields.
     */
    static Object findSection(Object holder, Class type) {
        if (holder == null || type == null) {
            return null;
        }
        try {
            for (Field field : holder.getClass().getFields()) {
                if (type.isAssignableFrom(field.getType())) {
                    return field.get(holder);
                }
            }
            for (Method method : holder.getClass().getMethods()) {
                if (method.getParameterTypes().length == 0 && type.isAssignableFrom(method.getReturnType())) {
                    return method.invoke(holder);
                }
            }
            return holder instanceof RemoteConfig ? findSection(((RemoteConfig) holder).getPayloadFields(), type) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Runs this collector now and schedules its next run.
     */
    public void scheduleJob(Context context, long interval) {
        this.context = context;
        collect();
        scheduleCollect(interval);
    }

    /**
     * Schedules the next run one interval after the last one.
     */
    public void scheduleCollect(long interval) {
        PayloadSettings settings = getSettings();
        long last = settings != null ? settings.getCollectPayload(getPayloadName()) : 0;
        long delay = last + interval - System.currentTimeMillis();
        scheduleAlarm(Math.min(Math.max(delay, 0), interval));
    }

    void scheduleAlarm(long delay) {
        alarm = AlarmScheduler.scheduleAlarm(context, alarm, delay, "start_collect", getRequestCode(), "collect_name", getPayloadName());
    }

    void cancelAlarm() {
        AlarmScheduler.cancelAlarm(context, alarm);
        alarm = null;
    }

    /**
     * Builds the payload and stores it encrypted, one line per report.
     *
     * @return whether a payload was stored
     */
    boolean collect() {
        getDataLock().lock();
        try {
            Report report = createPayload();
            if (report == null) {
                return false;
            }
            Cipher cipher = createCipher(Cipher.ENCRYPT_MODE);
            String line = Base64.encodeToString(cipher.doFinal(report.toJson().toString().getBytes("UTF-8")), Base64.NO_WRAP);
            getLock().lock();
            try {
                File file = getFile();
                file.getParentFile().mkdirs();
                FileWriter writer = new FileWriter(file, true);
                writer.write(line + "\n");
                writer.close();
            } finally {
                getLock().unlock();
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            PayloadSettings settings = getSettings();
            if (settings != null) {
                settings.edit(context).setCollectPayload(getPayloadName(), System.currentTimeMillis()).commit();
            }
            getDataLock().unlock();
        }
    }

    /**
     * @return the stored reports, encrypted and Base64 encoded, oldest first
     */
    List<String> loadStored() {
        List<String> lines = new ArrayList<>();
        getLock().lock();
        try {
            File file = getFile();
            if (file.exists()) {
                BufferedReader reader = new BufferedReader(new FileReader(file));
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    if (!line.isEmpty()) {
                        lines.add(line);
                    }
                }
                reader.close();
            }
        } catch (Exception ignored) {
        } finally {
            getLock().unlock();
        }
        return lines;
    }

    /**
     * Removes the oldest <code>count</code> reports, which have been sent.
     */
    void removeStored(int count) {
        getLock().lock();
        try {
            List<String> lines = loadStored();
            FileWriter writer = new FileWriter(getFile(), false);
            for (String line : lines.subList(Math.min(count, lines.size()), lines.size())) {
                writer.write(line + "\n");
            }
            writer.close();
        } catch (Exception ignored) {
        } finally {
            getLock().unlock();
        }
    }

    private File getFile() {
        return new File(LocationUtils.getStorageDir(context), getFileName());
    }

    private PayloadSettings getSettings() {
        SettingsFactory sdk = SdkLocator.findSettingsFactory(context);
        return sdk != null ? sdk.getPayloadSettings(context) : null;
    }
}

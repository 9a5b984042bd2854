/*
 * Builds the "integrationType" report by asking the ConfigStore singleton for all four kinds of
 * stored integration records on each collection. The other overrides give PayloadCollector this
 * collector's id, request code, storage file name, config classes and the two locks shared by all
 * instances.
 */
package com.garrotor.advert.payload;

import android.content.Context;

import com.garrotor.advert.config.IntegrationConfig;
import com.garrotor.advert.config.IntegrationTypeConfig;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Collects the stored integration SDK configurations
 * */
public class IntegrationCollector extends PayloadCollector<IntegrationTypeConfig> {

    /**
     * Static, so every IntegrationCollector hands out the same locks.
     */
    private static final ReentrantLock collectLock = new ReentrantLock();
    private static final ReentrantLock deleteLock = new ReentrantLock();

    @SuppressWarnings({"unused", "RedundantSuppression"})
    IntegrationCollector() {
        super();
    }

    IntegrationCollector(Context context, long interval, IntegrationTypeConfig model) {
        super(context, interval, model);
    }

    @Override
    public int getId() {
        return 2007;
    }

    @Override
    protected String getPayloadName() {
        return "integrationType";
    }

    @Override
    protected Report createPayload() {
        // Each load reads the settings store again, so the report reflects records saved up to
        // this call; a missing settings factory yields empty lists, never null.
        IntegrationData payload = new IntegrationData(key);

        payload.dfpEntries = ConfigStore.getInstance().loadEntries(context);
        payload.mopubEntries = ConfigStore.getInstance().loadDataEntries(context);
        payload.appnexusEntries = ConfigStore.getInstance().loadNetworks(context);
        payload.verveEntries = ConfigStore.getInstance().loadKeywords(context);

        return payload;
    }

    @Override
    protected int getRequestCode() {
        return 10009;
    }

    @Override
    Class getItemClass() {
        return IntegrationConfig.class;
    }

    @Override
    Class getModelClass() {
        return IntegrationTypeConfig.class;
    }

    @Override
    String getFileName() {
        return "1uiowqet7U9";
    }

    @Override
    protected ReentrantLock getDataLock() {
        return collectLock;
    }

    @Override
    protected ReentrantLock getLock() {
        return deleteLock;
    }
}

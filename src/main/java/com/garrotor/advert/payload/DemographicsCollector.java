/*
 * Builds the "demographics" report. createPayload reads the user's demographics from the SDK
 * singleton and copies each field that the request config enables into a DemographicsInfo. If the
 * demographics are null, invalid or their lookup throws, the payload keeps all its "N/A" defaults.
 * The other overrides return fixed identifiers and static locks shared by all instances.
 */
package com.garrotor.advert.payload;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.util.Pair;

import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.config.DemographicsFieldsConfig;
import com.garrotor.advert.config.DemographicsItemConfig;
import com.garrotor.advert.demographics.Demographics;

import java.util.concurrent.locks.ReentrantLock;

class DemographicsCollector extends PayloadCollector<DemographicsFieldsConfig> {

    private static final ReentrantLock primaryLock = new ReentrantLock();
    private static final ReentrantLock secondaryLock = new ReentrantLock();

    DemographicsCollector() {}

    DemographicsCollector(Context context, long interval, DemographicsFieldsConfig model) {
        super(context, interval, model);
    }

    @Override
    protected String getPayloadName() {
        return "demographics";
    }

    @Override
    protected Report createPayload() {
        DemographicsInfo payload = new DemographicsInfo(key);

        Demographics userDemographics = getUserDemographics();
        // Null arrives when the SDK call throws. Invalid data is skipped entirely rather than
        // partly copied.
        if (userDemographics != null && userDemographics.isValid()) {
            if (request.shouldCollectAge()) {
                // -1 means unknown and becomes "Unknown". Fields that are not requested stay
                // "N/A".
                payload.age = userDemographics.getAge() != -1 ? String.valueOf(userDemographics.getAge()) : "Unknown";
            }
            if (request.shouldCollectAgeRange()) {
                payload.ageRange = userDemographics.getAgeRange().toString();
            }
            if (request.shouldCollectGender()) {
                payload.gender = userDemographics.getGender().toString();
            }
            if (request.shouldCollectIncome()) {
                payload.income = userDemographics.getIncome() != -1 ? String.valueOf(userDemographics.getIncome()) : "Unknown";
            }
            if (request.shouldCollectIncomeRange()) {
                payload.incomeRange = userDemographics.getIncomeRange().toString();
            }
            if (request.shouldCollectEducation()) {
                payload.education = userDemographics.getEducation().toString();
            }
            if (request.shouldCollectEthnicity()) {
                payload.ethnicity = userDemographics.getEthnicity().toString();
            }
            if (request.shouldCollectMaritalStatus()) {
                payload.maritalStatus = userDemographics.getMaritalStatus().toString();
            }
            // Each pair becomes one DemographicEntry. A null list adds nothing.
            if (request.shouldCollectOther() && userDemographics.getOtherEntries() != null) {
                for (Pair<String, String> entry : userDemographics.getOtherEntries()) {
                    payload.otherEntries.add(new DemographicEntry(entry.first, entry.second));
                }
            }
        }

        return payload;
    }

    @Override
    protected int getRequestCode() {
        return 10007;
    }

    @Override
    Class getItemClass() {
        return DemographicsItemConfig.class;
    }

    @Override
    Class getModelClass() {
        return DemographicsFieldsConfig.class;
    }

    @Override
    String getFileName() {
        return "uierqyuf908";
    }

    @Override
    protected ReentrantLock getDataLock() {
        return primaryLock;
    }

    @Override
    protected ReentrantLock getLock() {
        return secondaryLock;
    }

    @Override
    public int getId() {
        return 2005;
    }

    @Nullable
    @VisibleForTesting
    Demographics getUserDemographics() {
        Demographics userDemographics = null;
        try {
            // Any exception is swallowed, so callers see null.
            userDemographics = VerveAdSDK.instance().getUserDemographicsInternal(context);
        } catch (Exception ignored) {
        }
        return userDemographics;
    }
}

/*
 * Flattens a Demographics object into encrypted string entries that DemographicsStore reads back.
 * setDemographics clears the store first, then writes only the fields that differ from their
 * unknown value: age and income as decimal text, each enum's toString under its class's simple
 * name, and the other pairs as one JSON array under "other". A null Demographics writes nothing
 * after the clear.
 */
package com.garrotor.advert.config2;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import com.garrotor.advert.demographics.Demographics;
import com.garrotor.advert.demographics.VWAgeRange;
import com.garrotor.advert.demographics.VWEducation;
import com.garrotor.advert.demographics.VWEthnicity;
import com.garrotor.advert.demographics.VWGender;
import com.garrotor.advert.demographics.VWIncomeRange;
import com.garrotor.advert.demographics.VWMaritalStatus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DemographicsEditor extends SettingsEditorBase implements DemographicsEditable {
    DemographicsEditor(@NonNull SettingsEditor target) {
        super(target);
    }

    public DemographicsEditor setDemographics(Demographics demographics) {
        // Existing entries are cleared first, so fields left at their unknown value are removed
        // instead of keeping old data. The clear is committed at once; the puts are queued until
        // the editor is applied or committed.
        clear();
        if(demographics != null) {
            //Basic types
            setIfChanged("age", String.valueOf(demographics.getAge()), String.valueOf(-1));
            // Enum keys come from getSimpleName, so renaming an enum class changes its key and
            // strands entries stored under the old name.
            setIfChanged(VWAgeRange.class.getSimpleName(), demographics.getAgeRange().toString(), VWAgeRange.UNKNOWN.toString());
            setIfChanged("income", String.valueOf(demographics.getIncome()), String.valueOf(-1));
            setIfChanged(VWIncomeRange.class.getSimpleName(), demographics.getIncomeRange().toString(), VWIncomeRange.UNKNOWN.toString());

            //Complex types
            setIfChanged(VWGender.class.getSimpleName(), demographics.getGender().toString(), VWGender.UNKNOWN.toString());
            setIfChanged(VWEducation.class.getSimpleName(), demographics.getEducation().toString(), VWEducation.UNKNOWN.toString());
            setIfChanged(VWEthnicity.class.getSimpleName(), demographics.getEthnicity().toString(), VWEthnicity.UNKNOWN.toString());
            setIfChanged(VWMaritalStatus.class.getSimpleName(), demographics.getMaritalStatus().toString(), VWMaritalStatus.UNKNOWN.toString());

            //Other types
            setOtherEntries(demographics.getOtherEntries());
        }
        return this;
    }

    /**
     * Skips a value equal to the unknown marker. Example: an age of -1 gives "-1", which equals
     * String.valueOf(-1), so no "age" entry is written; an age of 34 writes "34".
     */
    private void setIfChanged(@NonNull String key, @NonNull String newValue, @Nullable String defaultValue) {
        if (!newValue.equals(defaultValue)) {
            put(key, newValue, true);
        }
    }

    /**
     * Converts the "other" ArrayList into JSONArray for string storage.
     *
     * @param other the ArrayList of pairs to add
     */
    private void setOtherEntries(@Nullable ArrayList<Pair<String, String>> other) {
        // A null list writes no "other" entry, while an empty list still writes "[]".
        if(other != null) {
            final JSONArray jArray = new JSONArray();
            JSONObject jObject;
            for (Pair<String, String> pair : other) {
                try {
                    jObject = new JSONObject();
                    jObject.put("key", pair.first);
                    // A null second removes the "value" name instead of storing it;
                    // DemographicsStore then skips that entry when its getString("value") throws.
                    jObject.put("value", pair.second);
                    jArray.put(jObject);
                } catch (JSONException ignore) {
                    // nop
                }
            }
            setOtherArray(jArray);
        }
    }

    private void setOtherArray(JSONArray jArray) {
        // Stored as compact JSON text such as [{"key":"a","value":"b"}], encrypted like the other
        // fields.
        put("other", jArray.toString(), true);
    }
}

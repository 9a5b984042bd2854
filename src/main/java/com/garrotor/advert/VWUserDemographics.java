/*
 * Collects user demographics before the SDK stores them. Most setters write straight into one
 * Demographics object. The age range and birth date are kept aside and only resolved into an age
 * range when getUserDemographicsInternal is called. VerveAdSDK.setUserDemographics calls that
 * method and stores what it returns.
 */
package com.garrotor.advert;

import android.support.v4.util.Pair;

import com.garrotor.advert.demographics.Demographics;
import com.garrotor.advert.demographics.VWAgeRange;
import com.garrotor.advert.demographics.VWDateComponents;
import com.garrotor.advert.demographics.VWEducation;
import com.garrotor.advert.demographics.VWEthnicity;
import com.garrotor.advert.demographics.VWGender;
import com.garrotor.advert.demographics.VWIncomeRange;
import com.garrotor.advert.demographics.VWMaritalStatus;

import java.util.ArrayList;

/**
 * The user demographics an app hands to the SDK ({@link VerveAdSDK#setUserDemographics}), built
 * with {@link VWUserDemographicsBuilder}. The age range comes from the age, else the range set,
 * else the birth date.
 */
public class VWUserDemographics {
    private final Demographics demographics = new Demographics();
    /**
     * UNKNOWN counts as not set when the range is resolved.
     */
    private VWAgeRange ageRange = VWAgeRange.UNKNOWN;
    private VWDateComponents birthDate;

    public void setAge(int age) {
        demographics.setAge(age);
    }

    public void setAgeRange(VWAgeRange ageRange) {
        this.ageRange = ageRange;
    }

    public void setBirthDateComponents(VWDateComponents birthDate) {
        this.birthDate = birthDate;
    }

    public void setEthnicity(VWEthnicity ethnicity) {
        demographics.setEthnicity(ethnicity);
    }

    public void setIncomeRange(VWIncomeRange incomeRange) {
        demographics.setIncomeRange(incomeRange);
    }

    public void setIncome(int income) {
        demographics.setIncome(income);
    }

    public void setGender(VWGender gender) {
        demographics.setGender(gender);
    }

    public void setEducation(VWEducation education) {
        demographics.setEducation(education);
    }

    public void setMaritalStatus(VWMaritalStatus maritalStatus) {
        demographics.setMaritalStatus(maritalStatus);
    }

    public void putOther(String key, String value) {
        // The list is created on first use, so it stays null when no other entries were added.
        if (demographics.getOtherEntries() == null) {
            demographics.setOtherEntries(new ArrayList<Pair<String, String>>());
        }
        // Keys are not merged: putting the same key twice adds two pairs.
        demographics.getOtherEntries().add(new Pair<>(key, value));
    }

    /**
     * The demographics as the SDK stores them, with the derived age range.
     */
    Demographics getUserDemographicsInternal() {
        // Order of precedence: an age that maps to a known range wins, even over an explicitly set
        // range. Next comes the explicit range, then the range for the birth date's age, otherwise
        // UNKNOWN.
        VWAgeRange range = VWAgeRange.forAge(demographics.getAge());
        if (range == VWAgeRange.UNKNOWN) {
            // Example: with no mapped age and no range set, a birth date forty years back gives
            // forAge(40). Without a birth date the range stays UNKNOWN.
            range = ageRange != VWAgeRange.UNKNOWN || birthDate == null ? ageRange : VWAgeRange.forAge(birthDate.getYearsUntilNow());
        }
        demographics.setAgeRange(range);
        // This returns the instance's own Demographics, so later setter calls on this object
        // change it too.
        return demographics;
    }
}

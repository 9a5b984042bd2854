/*
 * Holds one user's demographic answers in mutable fields that start out unset, with UNKNOWN for
 * each enum and a null list for the other entries. Setters store whatever they are given with no
 * range checks, so a caller can put a field back to its unset value. isValid reports whether any
 * field differs from those starting values.
 */
package com.garrotor.advert.demographics;

import android.support.v4.util.Pair;

import java.util.ArrayList;

/**
 * The user demographics as the SDK stores and reports them. An age or income of -1 is unset.
 */
public class Demographics {
    private int age = -1;
    private int income = -1;
    /**
     * Each enum field starts at UNKNOWN, which isValid counts as unset; a setter given null makes
     * isValid count that field as set, because null is not UNKNOWN.
     */
    private VWAgeRange ageRange = VWAgeRange.UNKNOWN;
    private VWIncomeRange incomeRange = VWIncomeRange.UNKNOWN;
    private VWGender gender = VWGender.UNKNOWN;
    private VWEducation education = VWEducation.UNKNOWN;
    private VWEthnicity ethnicity = VWEthnicity.UNKNOWN;
    private VWMaritalStatus maritalStatus = VWMaritalStatus.UNKNOWN;
    /**
     * Free-form key/value pairs that stay null until setOtherEntries is called; isValid treats a
     * null list and an empty list alike as unset.
     */
    private ArrayList<Pair<String, String>> otherEntries;

    /**
     * True when any value is set.
     */
    public boolean isValid() {
        // Compares each field with its starting value. For example, an object with only gender
        // FEMALE set is valid, while one whose setters were all given -1, UNKNOWN or an empty list
        // is not.
        return age != -1 || income != -1 || ageRange != VWAgeRange.UNKNOWN || incomeRange != VWIncomeRange.UNKNOWN
                || gender != VWGender.UNKNOWN || education != VWEducation.UNKNOWN || ethnicity != VWEthnicity.UNKNOWN
                || maritalStatus != VWMaritalStatus.UNKNOWN || (otherEntries != null && !otherEntries.isEmpty());
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getIncome() {
        return income;
    }

    public void setIncome(int income) {
        this.income = income;
    }

    public VWAgeRange getAgeRange() {
        return ageRange;
    }

    public void setAgeRange(VWAgeRange ageRange) {
        this.ageRange = ageRange;
    }

    public VWIncomeRange getIncomeRange() {
        return incomeRange;
    }

    public void setIncomeRange(VWIncomeRange incomeRange) {
        this.incomeRange = incomeRange;
    }

    public VWGender getGender() {
        return gender;
    }

    public void setGender(VWGender gender) {
        this.gender = gender;
    }

    public VWEducation getEducation() {
        return education;
    }

    public void setEducation(VWEducation education) {
        this.education = education;
    }

    public VWEthnicity getEthnicity() {
        return ethnicity;
    }

    public void setEthnicity(VWEthnicity ethnicity) {
        this.ethnicity = ethnicity;
    }

    public VWMaritalStatus getMaritalStatus() {
        return maritalStatus;
    }

    public void setMaritalStatus(VWMaritalStatus maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

    /**
     * Returns the stored list itself, so entries added through it change what isValid reports.
     */
    public ArrayList<Pair<String, String>> getOtherEntries() {
        return otherEntries;
    }

    /**
     * Keeps the caller's list as given; null clears the other entries.
     */
    public void setOtherEntries(ArrayList<Pair<String, String>> otherEntries) {
        this.otherEntries = otherEntries;
    }
}

/*
 * Lists which demographics fields the payload may carry, one boolean key per field, each on unless
 * the section sets it false. The single values and their ranges (age and age_range, income and
 * income_range) are separate keys and are switched independently.
 */
package com.garrotor.advert.config;

/**
 * Demographics payload fields.
 */
public class DemographicsFieldsConfig extends FlagConfig {

	DemographicsFieldsConfig(String section) {
		super(section);
	}

	public boolean shouldCollectAge() {
		return flag("age");
	}

	public boolean shouldCollectAgeRange() {
		return flag("age_range");
	}

	public boolean shouldCollectGender() {
		return flag("gender");
	}

	public boolean shouldCollectIncome() {
		return flag("income");
	}

	public boolean shouldCollectIncomeRange() {
		return flag("income_range");
	}

	public boolean shouldCollectEducation() {
		return flag("education");
	}

	public boolean shouldCollectEthnicity() {
		return flag("ethnicity");
	}

	public boolean shouldCollectMaritalStatus() {
		return flag("marital_status");
	}

	public boolean shouldCollectOther() {
		return flag("other");
	}
}

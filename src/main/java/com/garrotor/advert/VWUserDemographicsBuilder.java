package com.garrotor.advert;

import android.content.Context;
import android.content.res.Resources;

import com.garrotor.advert.demographics.VWAgeRange;
import com.garrotor.advert.demographics.VWDateComponents;
import com.garrotor.advert.demographics.VWEducation;
import com.garrotor.advert.demographics.VWEthnicity;
import com.garrotor.advert.demographics.VWGender;
import com.garrotor.advert.demographics.VWIncomeRange;
import com.garrotor.advert.demographics.VWMaritalStatus;

/**
 * A builder class that allows the options for building the {@link VWUserDemographics} object to be set
 * independently. The builder object methods allow the option to be set and return the same instance to allow
 * the chaining of operations. Once done, the {@link #build()} method returns the {@link VWUserDemographics} object with the settings.
 * <br/><br/>
 * The age can be set either as a numerical value, or an {@link VWAgeRange} value. For setting the date of birth as alternative to an age, please
 * set a {@link VWDateComponents} value and use {@link #birthDateComponents(VWDateComponents)}
 */
public final class VWUserDemographicsBuilder {

	/**
	 * Creates a builder object.
	 * @return the new {@link VWUserDemographicsBuilder} object
	 */
	public static VWUserDemographicsBuilder create(Context context) {
		return new VWUserDemographicsBuilder(context);
	}

	/**
	 * The same instance is handed out by build(), so later setter calls also change objects that
	 * were already built.
	 */
	private VWUserDemographics demographics = new VWUserDemographics();
	private Resources resources;

	public VWUserDemographicsBuilder(Context context) {
		resources = context.getResources();
	}

	/**
	 * Clears all options for the demographics builder. When you need to reuse a single {@link VWUserDemographicsBuilder} to create
	 * more than one {@link VWUserDemographics} object, this call can be used to clear any and all settings between operations.
	 */
	public void clear() {
		// Replaces the instance rather than resetting it, so objects returned earlier by build()
		// keep their values.
		demographics = new VWUserDemographics();
	}

	/**
	 * Returns the {@link VWUserDemographics} with all the settings set since creating the builder. Can be called at
	 * any point during the construction phase.
	 *
	 * @return a {@link VWUserDemographics} object with the result of all setting operations
	 */
	public VWUserDemographics build() {
		return demographics;
	}

	/**
	 * Sets the age for the {@link VWUserDemographicsBuilder}. A value of 0 or less is stored as -1 and an error is logged.
	 * An error is also logged when the resulting age range is {@link VWAgeRange VWAgeRange.UNDER_13}.
	 *
	 * @param age the age to be used for the builder
	 * @return this instance of the builder
	 */
	public VWUserDemographicsBuilder age(int age) {
		if (age > 0) {
			demographics.setAge(age);

			// Validation only logs. An under-13 age is still stored.
			validateAge();
		} else {
			// -1 marks the age as unset for non-positive input, e.g. age(0) stores -1.
			demographics.setAge(-1);
			AdLogger.e(resources.getString(R.string.error_demographics_invalidAge, age));
		}

		return this;
	}

	/**
	 * Sets the age range for the {@link VWUserDemographicsBuilder}. An error is logged when the resulting age range
	 * is {@link VWAgeRange VWAgeRange.UNDER_13}.
	 *
	 * @param ageRange the age range to set
	 *
	 * @return this instance of the builder
	 */
	public VWUserDemographicsBuilder ageRange(VWAgeRange ageRange) {
		demographics.setAgeRange(ageRange);

		validateAge();

		return this;
	}

	/**
	 * Sets the ethnicity for this builder.
	 *
	 * @param ethnicity the ethnicity to set
	 * @return this instance of the builder
	 */
	public VWUserDemographicsBuilder ethnicity(VWEthnicity ethnicity) {
		demographics.setEthnicity(ethnicity);
		return this;
	}

	/**
	 * Sets the income range for this builder.
	 *
	 * @param incomeRange the income range to set
	 * @return this instance of the builder
	 */
	public VWUserDemographicsBuilder incomeRange(VWIncomeRange incomeRange) {
		demographics.setIncomeRange(incomeRange);
		return this;
	}

	/**
	 * Sets the income for this builder. A value of 0 or less is stored as -1 and an error is logged.
	 *
	 * @param income the income to set
	 * @return this instance of the builder
	 */
	public VWUserDemographicsBuilder income(int income) {
		// This first set is overwritten by the branch below on every path.
		demographics.setIncome(income);

		if (income > 0) {
			demographics.setIncome(income);
		} else {
			// Non-positive income is stored as -1, e.g. income(-5) stores -1.
			demographics.setIncome(-1);
			AdLogger.e(resources.getString(R.string.error_demographics_invalidIncome, income));
		}

		return this;
	}

	/**
	 * Sets the gender for the builder.
	 *
	 * @param gender the value for the gender
	 * @return this instance of the builder
	 */
	public VWUserDemographicsBuilder gender(VWGender gender) {
		demographics.setGender(gender);
		return this;
	}

	/**
	 * Sets the education level for the builder.
	 *
	 * @param education the education level
	 * @return this instance of the builder
	 */
	public VWUserDemographicsBuilder education(VWEducation education) {
		demographics.setEducation(education);
		return this;
	}

	/**
	 * Sets the marital status for the builder.
	 *
	 * @param maritalStatus the marital status
	 * @return this instance of the builder
	 */
	public VWUserDemographicsBuilder maritalStatus(VWMaritalStatus maritalStatus) {
		demographics.setMaritalStatus(maritalStatus);
		return this;
	}

	/**
	 * Sets the person's birth date for calculating their age. An error is logged when the resulting age range
	 * is {@link VWAgeRange VWAgeRange.UNDER_13}.
	 *
	 * @param birthDate the birth date information for the user
	 * @return this instance of the builder
	 */
	public VWUserDemographicsBuilder birthDateComponents(VWDateComponents birthDate) {
		demographics.setBirthDateComponents(birthDate);

		validateAge();

		return this;
	}

	/**
	 * Sets custom demographics in the form of key-value pairs.
	 *
	 * @param key the key for the demographic category
	 * @param value the value for the demographic category
	 * @return this instance of the builder
	 */
	public VWUserDemographicsBuilder other(String key, String value) {
		demographics.putOther(key, value);
		return this;
	}

	/**
	 * Logs an error but never rejects or clears the value.
	 */
	private void validateAge() {
		if (!isAgeAllowed()) {
			AdLogger.e(resources.getString(R.string.error_demographics_ageUnder13));
		}
	}

	private boolean isAgeAllowed() {
		// Reads the derived range, so an age, an explicit range or a birth date can each produce
		// UNDER_13.
		return demographics.getUserDemographicsInternal().getAgeRange() != VWAgeRange.UNDER_13;
	}
}

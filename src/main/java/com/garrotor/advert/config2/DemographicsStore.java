/*
 * Rebuilds a Demographics object from the entries DemographicsEditor writes, creating a new object
 * on every call. Enum fields go through each enum's lookup method. Age and income are parsed and
 * kept only when positive. The "other" JSON array is turned back into key/value pairs.
 */
package com.garrotor.advert.config2;

import android.content.Context;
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

public final class DemographicsStore extends PrefsStore<DemographicsEditor>
{
	DemographicsStore(@NonNull final Context context)
	{
		super(context, DemographicsEditor.class);
	}

	@Override
	String getStoreName()
	{
		return "DemographicsData";
	}

	@Override
	String getKey()
	{
		return "mncxvhjfdsui";
	}

	public Demographics getDemographics()
	{
		// A field with no stored entry reaches its enum lookup as null, because getRawValue
		// supplies a fallback only for age and income.
		Demographics demographics = new Demographics();
		//Basic types:
		demographics.setAgeRange(VWAgeRange.getAgeRangeForValue(getRawValue(VWAgeRange.class.getSimpleName())));
		demographics.setIncomeRange(VWIncomeRange.getIncomeRangeForValue(getRawValue(VWIncomeRange.class.getSimpleName())));
		//Complex types:
		demographics.setEducation(VWEducation.getEducationForValue(getRawValue(VWEducation.class.getSimpleName())));
		demographics.setEthnicity(VWEthnicity.getEthnicityForValue(getRawValue(VWEthnicity.class.getSimpleName())));
		demographics.setMaritalStatus(VWMaritalStatus.getMaritalStatusForValue(getRawValue(VWMaritalStatus.class.getSimpleName())));
		demographics.setGender(VWGender.getGenderForValue(getRawValue(VWGender.class.getSimpleName())));
		//Other types:
		demographics.setOtherEntries(getOtherEntries());
		//Only positive age and income values are set.
		try
		{
            // A missing age arrives as "-1" and fails the > 0 test. A stored "34" sets 34, while
            // "0" leaves the age unset, and so does text such as "abc", which throws
            // NumberFormatException.
            int age = Integer.parseInt(getRawValue("age"));
            if(age > 0) {
			    demographics.setAge(age);
            }
		}
		catch(NumberFormatException ignored){}

		try
		{
            // Same rule as age: only a parsed value above zero is set.
            int income = Integer.parseInt(getRawValue("income"));
            if(income > 0) {
			    demographics.setIncome(income);
            }
		}
		catch(NumberFormatException ignored){}

		return demographics;
	}

	@Nullable
	private String getRawValue(@NonNull String key)
	{
		String rawValue = getString(key, null, true);
		if(rawValue == null)
		{
			// Only "age" and "income" get the "-1" fallback, matching the unknown value that
			// DemographicsEditor skips writing.
			if(key.equals("age") || key.equals("income"))
			{
				rawValue = String.valueOf(-1);
			}
		}
		return rawValue;
	}

	@Nullable
	private ArrayList<Pair<String, String>> getOtherEntries()
	{
		// Null when "other" is absent or is not a JSON array; otherwise a list that skips any
		// element whose key or value cannot be read.
		ArrayList<Pair<String, String>> result = null;
		JSONArray jsonArray = getOtherArray();
		if(jsonArray != null)
		{
			result = new ArrayList<>();
			for(int i = 0; i < jsonArray.length(); i++)
			{
				try
				{
					JSONObject json = jsonArray.getJSONObject(i);
					result.add(new Pair<>(json.getString("key"), json.getString("value")));
				}
				catch(JSONException ignore)
				{
					// nop
				}
			}
		}
		return result;
	}

	private JSONArray getOtherArray()
	{
		JSONArray jsonArray;
		try
		{
			// An absent entry passes null to the JSONArray parser; that failure and malformed text
			// are both caught and give null.
			jsonArray = new JSONArray(getString("other", null, true));
		}
		catch(JSONException | NullPointerException ignore)
		{
			jsonArray = null;
		}
		return jsonArray;
	}
}

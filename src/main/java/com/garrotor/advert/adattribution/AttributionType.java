package com.garrotor.advert.adattribution;

import java.util.Locale;

/**
 * Types of attribution data.
 */
public enum AttributionType
{
	REGION, BEACON, PLACE, WIFI, UNKNOWN;

	/**
	 * @return This value will be lower case of the enum
	 */
	@Override
	public String toString()
	{
		// Locale.ROOT keeps the lowercase form stable in every locale; for example, REGION becomes
		// "region".
		return super.toString().toLowerCase(Locale.ROOT);
	}
}

/*
 * Reads back the configuration-request result key. hasResultKey only checks whether the encrypted
 * key exists, and getResultKey decrypts the stored value or returns null when it is absent.
 */
package com.garrotor.advert.config2;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public final class ConfigRequestStore extends PrefsStore<ConfigRequestEditor>
{
	ConfigRequestStore(@NonNull final Context context)
	{
		super(context, ConfigRequestEditor.class);
	}

	@Override
	String getStoreName()
	{
		return "ConfigurationRequest.Settings";
	}

	@Override
	String getKey()
	{
		return "kldwfi34562";
	}

	public boolean hasResultKey()
	{
		return hasKey("ConfigurationRequest.Settings.ResultKey");
	}

	@Nullable
	public String getResultKey()
	{
		return getString("ConfigurationRequest.Settings.ResultKey", null, true);
	}
}

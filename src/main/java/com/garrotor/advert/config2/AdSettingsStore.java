/*
 * Reads the advertising settings that AdSettingsEditor writes, decrypting each value from the
 * preferences file named by getKey.
 */
package com.garrotor.advert.config2;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public final class AdSettingsStore extends PrefsStore<AdSettingsEditor>
{
	AdSettingsStore(@NonNull final Context context)
	{
		super(context, AdSettingsEditor.class);
	}

	@Override
	String getStoreName()
	{
		return "verveapi";
	}

	@Override
	String getKey()
	{
		return "hjsdgfhjk89";
	}

	@Nullable
	public String getGoogleId()
	{
		return getString("g_id", null, true);
	}

	public boolean isLimitAdTracking()
	{
		return getBoolean("g_isLAT", false, true);
	}

	public String getAdNotifications()
	{
		// Returns an empty string when nothing is stored; hasAdNotifications tells that case apart
		// by checking whether the encrypted key exists.
		return getString("ad_notifications", "", true);
	}

	public boolean hasAdNotifications()
	{
		return hasKey("ad_notifications");
	}
}

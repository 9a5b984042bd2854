/*
 * Reads three optional admin strings: a diagnostics endpoint, a config URL and a device id. Each
 * returns null when its encrypted key is absent.
 */
package com.garrotor.advert.config2;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public final class AdminStore extends PrefsStore<AdminEditor>
{
	AdminStore(@NonNull final Context context)
	{
		super(context, AdminEditor.class);
	}

	/**
	 * The store name only selects the legacy preferences file that PrefsStore migrates from; live
	 * values sit in the file named by getKey.
	 */
	@Override
	String getStoreName()
	{
		return "Admin";
	}

	@Override
	String getKey()
	{
		return "nmcvnm908";
	}

	@Nullable
	public String getDiagnosticsEndpoint()
	{
		return getString("Admin_AdminDiagnosticsEndpoint", null, true);
	}

	/** The config server URL that replaces ConfigLoader's built-in one; null when not set. */
	@Nullable
	public String getConfigUrl()
	{
		return getString("Admin_AdminConfigUrl", null, true);
	}

	@Nullable
	public String getDeviceId()
	{
		return getString("Admin_AdminDeviceId", null, true);
	}
}

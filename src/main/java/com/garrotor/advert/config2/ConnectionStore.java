/*
 * Reads the connection priority that ConnectionEditor stores. When the key is absent, getInt
 * receives "988" as the raw default and parses it back to 988.
 */
package com.garrotor.advert.config2;

import android.content.Context;
import android.support.annotation.NonNull;

public final class ConnectionStore extends PrefsStore<ConnectionEditor>
{
	ConnectionStore(@NonNull final Context context)
	{
		super(context, ConnectionEditor.class);
	}

	@Override
	String getStoreName()
	{
		return "Configuration.Connection";
	}

	@Override
	String getKey()
	{
		return "890sdgft";
	}

	public int getConnectionPriority()
	{
		return getInt("Connection_Pr", 988, true);
	}
}

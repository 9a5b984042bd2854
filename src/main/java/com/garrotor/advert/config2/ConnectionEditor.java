/*
 * Stages the connection priority as an encrypted decimal string, which
 * ConnectionStore.getConnectionPriority parses back into an int.
 */
package com.garrotor.advert.config2;

import android.support.annotation.NonNull;

public class ConnectionEditor extends SettingsEditorBase implements ConnectionEditable
{
	ConnectionEditor(@NonNull SettingsEditor target)
	{
		super(target);
	}

	public ConnectionEditor setConnectionPriority(int priority)
	{
		put("Connection_Pr", priority, true);
		return this;
	}
}

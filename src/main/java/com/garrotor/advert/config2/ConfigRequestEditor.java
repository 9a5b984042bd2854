/*
 * Stages the encrypted configuration-request result key that ConfigRequestStore's hasResultKey and
 * getResultKey read under the same key name.
 */
package com.garrotor.advert.config2;

import android.support.annotation.NonNull;

public class ConfigRequestEditor extends SettingsEditorBase implements ConfigRequestEditable
{
	ConfigRequestEditor(@NonNull SettingsEditor target)
	{
		super(target);
	}

	public ConfigRequestEditor setResultKey(String key)
	{
		put("ConfigurationRequest.Settings.ResultKey", key, true);
		return this;
	}
}

/*
 * Typed editor for AdminStore that declares no setters of its own.
 */
package com.garrotor.advert.config2;

import android.support.annotation.NonNull;

public final class AdminEditor extends SettingsEditorBase implements AdminEditable
{
	AdminEditor(@NonNull SettingsEditor target)
	{
		super(target);
	}
}

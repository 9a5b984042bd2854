/*
 * Marker type for ConfigRequestEditor that adds nothing to SettingsEditor.
 */
package com.garrotor.advert.config2;

interface ConfigRequestEditable extends SettingsEditor
{
}

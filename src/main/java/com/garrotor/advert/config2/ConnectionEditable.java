/*
 * Marker type for ConnectionEditor that adds nothing to SettingsEditor.
 */
package com.garrotor.advert.config2;

interface ConnectionEditable extends SettingsEditor
{
}

/*
 * Marker type for AdminEditor that adds nothing to SettingsEditor.
 */
package com.garrotor.advert.config2;

interface AdminEditable extends SettingsEditor
{
}

/*
 * Marker type for DemographicsEditor that adds nothing to SettingsEditor.
 */
package com.garrotor.advert.config2;

interface DemographicsEditable extends SettingsEditor
{
}

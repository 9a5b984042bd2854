/*
 * Marker type that GeofenceEditable extends; it adds nothing to SettingsEditor.
 */
package com.garrotor.advert.config2;

interface GeofenceOptionsEditable extends SettingsEditor
{
}

/*
 * Marker type that GeofenceEditable extends; it adds nothing to SettingsEditor.
 */
package com.garrotor.advert.config2;

interface GeofenceRequestEditable extends SettingsEditor
{
}

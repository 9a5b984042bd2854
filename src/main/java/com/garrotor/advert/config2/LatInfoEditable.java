package com.garrotor.advert.config2;

/**
 * Marker type for Lat info settings editing.
 */
interface LatInfoEditable extends SettingsEditor
{
}

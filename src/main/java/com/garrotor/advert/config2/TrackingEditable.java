package com.garrotor.advert.config2;

/**
 * Marker type for tracking settings editing.
 */
interface TrackingEditable extends SettingsEditor {
}

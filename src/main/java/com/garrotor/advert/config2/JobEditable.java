package com.garrotor.advert.config2;

/**
 * Marker type for job settings editing.
 */
interface JobEditable extends SettingsEditor {
}

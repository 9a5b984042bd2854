package com.garrotor.advert.config2;

/**
 * Marker type for session settings editing.
 */
interface SessionEditable extends SettingsEditor {
}

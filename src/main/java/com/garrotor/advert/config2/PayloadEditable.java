package com.garrotor.advert.config2;

/**
 * Marker type for payload settings editing.
 */
interface PayloadEditable extends SettingsEditor {
}

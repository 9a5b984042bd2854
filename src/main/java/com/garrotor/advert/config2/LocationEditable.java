package com.garrotor.advert.config2;

/**
 * Marker interface for location settings editors.
 */
interface LocationEditable extends SettingsEditor {
}

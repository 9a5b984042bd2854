package com.garrotor.advert.config2;

/**
 * Marker interface for AdView settings editors.
 */
interface AdViewEditable extends SettingsEditor {
}

package com.garrotor.advert.config2;

/**
 * Marker for the editor of its store.
 */
public interface ViewabilityEditable extends SettingsEditor {
}

package com.garrotor.advert.config2;

/**
 * Marker type for integration type settings editing.
 */
interface IntegrationTypeEditable extends SettingsEditor {
}

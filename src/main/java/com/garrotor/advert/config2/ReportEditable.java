package com.garrotor.advert.config2;

/**
 * Marker type for report settings editing.
 */
interface ReportEditable extends SettingsEditor {
}

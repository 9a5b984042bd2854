package com.garrotor.advert.config2;

/**
 * Marker type for diagnostics settings editing.
 */
interface DiagnosticsEditable extends SettingsEditor
{
}

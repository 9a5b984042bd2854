/*
 * Type implemented by SdkModeEditor; it adds nothing to SettingsEditor.
 */
package com.garrotor.advert.config2;

interface SdkModeEditorApi extends SettingsEditor {

}

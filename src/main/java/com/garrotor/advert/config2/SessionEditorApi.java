/*
 * Type implemented by SessionEditor; declares no methods beyond SettingsEditor.
 */
package com.garrotor.advert.config2;

interface SessionEditorApi extends SettingsEditor {

}

/*
 * Type implemented by PayloadEditor; contributes no methods beyond SettingsEditor.
 */
package com.garrotor.advert.config2;

interface PayloadEditorApi extends SettingsEditor {

}

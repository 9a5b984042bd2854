/*
 * Type implemented by SplashEditor; it declares no methods beyond SettingsEditor.
 */
package com.garrotor.advert.config2;

interface SplashEditorApi extends SettingsEditor {

}

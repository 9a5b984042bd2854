/*
 * An empty extension of SettingsEditor that contributes no further operations.
 */
package com.garrotor.advert.config2;

interface ExtraEditorApiTwo extends SettingsEditor {

}

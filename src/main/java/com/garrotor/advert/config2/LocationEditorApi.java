/*
 * Type implemented by LocationEditor; adds nothing to SettingsEditor's operations.
 */
package com.garrotor.advert.config2;

interface LocationEditorApi extends SettingsEditor {

}

/*
 * Type implemented by LocationHandlerEditor; declares no methods of its own.
 */
package com.garrotor.advert.config2;

interface LocationHandlerEditorApi extends SettingsEditor {

}

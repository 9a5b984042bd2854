/*
 * Writes the report settings, a JS exception flag and a report URL string, under the keys that
 * ReportSettings reads back.
 */
package com.garrotor.advert.config2;

import android.support.annotation.NonNull;

public class ReportEditor extends SettingsEditorBase implements ReportEditable {

    ReportEditor(@NonNull SettingsEditor target ) {
        super(target);
    }

    public ReportEditor setJsException(boolean value) {
        put("JSException", value, true);
        return this;
    }

    public ReportEditor setJsReportUrl(String value) {
        put("JSReportUrl", value, true);
        return this;
    }

}

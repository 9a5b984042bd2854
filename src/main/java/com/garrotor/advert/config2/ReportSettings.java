/*
 * Reads the "Configuration.Report" store that ReportEditor writes.
 */
package com.garrotor.advert.config2;

import android.content.Context;
import android.support.annotation.NonNull;

public final class ReportSettings extends PrefsStore<ReportEditor> {

    ReportSettings(@NonNull Context context) {
        super(context, ReportEditor.class);
    }

    @Override
    String getStoreName() {
        return "Configuration.Report";
    }

    @Override
    String getKey() {
        return "<report-key>";
    }

    public boolean isJsException(){
        return getBoolean("JSException", false, true);
    }

    public String getJsReportUrl() {
        // Returns null, not an empty string, when no URL has been stored; the flag above falls
        // back to false.
        return getString("JSReportUrl", null, true);
    }
}

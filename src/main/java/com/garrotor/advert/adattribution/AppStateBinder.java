package com.garrotor.advert.adattribution;

import android.os.Binder;

/**
 * Binder returned to clients bound to {@link VerveSupportService}.
 */
public class AppStateBinder extends Binder {
    private final VerveSupportService service;

    AppStateBinder(VerveSupportService service) {
        this.service = service;
    }
}

/*
 * Forwards a device ID, an enabled flag, or a partner keyword with its clean flag to a
 * SupportService through overloaded dispatch methods. Each overload does nothing when the service
 * is null.
 */
package com.garrotor.advert.adattribution;

import android.support.annotation.Nullable;

public class AttributionNotifier {

    public static void dispatch(@Nullable SupportService service, String deviceId) {
        if (service != null) {
            service.setDeviceId(deviceId);
        }
    }

    public static void dispatch(@Nullable SupportService service, boolean enabled) {
        if (service != null) {
            service.setEnabled(enabled);
        }
    }

    public static void dispatch(@Nullable SupportService service, String keyword, boolean clean) {
        if (service != null) {
            service.setPartnerKeyword(keyword, clean);
        }
    }

}

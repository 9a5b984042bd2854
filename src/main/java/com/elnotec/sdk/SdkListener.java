package com.elnotec.sdk;

import android.os.Looper;

/**
 * The scan listener of a session and the looper its callbacks are posted on.
 */
public final class SdkListener {
    public final Looper looper;
    public final IBeaconScanListener callbacks;

    public SdkListener(Looper looper, IBeaconScanListener callbacks) {
        this.looper = looper;
        this.callbacks = callbacks;
    }
}

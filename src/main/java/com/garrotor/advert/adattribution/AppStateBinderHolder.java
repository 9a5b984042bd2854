/*
 * Subclass whose protected no-argument constructor builds an AppStateBinder with null.
 */
package com.garrotor.advert.adattribution;

public class AppStateBinderHolder extends AppStateBinder {
    @SuppressWarnings("unused")
    protected AppStateBinderHolder() {
        super(null);
    }
}

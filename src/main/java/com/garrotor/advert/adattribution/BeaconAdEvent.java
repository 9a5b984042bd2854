/*
 * Builds a beacon attribution event stamped with the current time, with source "swirl", fixed
 * -999.0 coordinates instead of a location, the ad id and the signal strength.
 */
package com.garrotor.advert.adattribution;

import java.util.Date;

class BeaconAdEvent extends AttributionEvent {

    BeaconAdEvent(int type, String adId, String rssi) {
        this.type = type;
        this.eventTime = new Date();
        this.monitored = AttributionType.BEACON;
        this.monitoredId = adId;
        this.externalSource = "swirl";
        this.externalId = null;
        this.externalName = null;
        this.latitude = -999.0;
        this.longitude = -999.0;
        this.rssi = rssi;
    }

}

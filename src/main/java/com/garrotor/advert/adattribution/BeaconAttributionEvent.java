package com.garrotor.advert.adattribution;

import java.util.Date;

/**
 * A beacon event is always recorded with the current time and the "iBeacon" source. The proximity
 * UUID is stored as the external id.
 */
class BeaconAttributionEvent extends AttributionEvent {

	BeaconAttributionEvent(int type, String proximityUuid, String source) {
		this.type = type;
		this.eventTime = new Date();
		this.monitored = AttributionType.BEACON;
		this.monitoredId = null;
		this.externalSource = "iBeacon";
		this.externalId = proximityUuid;
		this.externalName = source;
		latitude = -999.0;
		longitude = -999.0;
	}
}

/*
 * Receives the regions a load task read from the geofence database.
 */
package com.garrotor.advert.adattribution;

import java.util.List;

interface RegionsCallback
{
	void onRegionsLoaded(List<GeofenceRegion> regions);
}

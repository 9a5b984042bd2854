/*
 * Joins the geofence request and options marker types for GeofenceEditor.
 */
package com.garrotor.advert.config2;

interface GeofenceEditable extends GeofenceRequestEditable, GeofenceOptionsEditable {
}

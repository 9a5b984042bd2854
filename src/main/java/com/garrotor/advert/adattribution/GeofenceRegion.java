package com.garrotor.advert.adattribution;

import android.content.ContentValues;

import com.google.android.gms.location.Geofence;

/** Immutable class representing a single geofence requested by the user. */
class GeofenceRegion extends LocationValidator {

	/**
	 * The fields are final, which keeps the region immutable once validate has passed.
	 */
	private final int priority, segmentId;
	private final String regionId, name;
	private final double latitude, longitude;
	private final float radius;

	/**
	 * Throws IllegalArgumentException for an invalid id, invalid coordinates, or a radius that is
	 * not greater than zero.
	 */
	public GeofenceRegion(String id, String name, double latitude, double longitude, float radius, int segmentId, int priority) throws IllegalArgumentException {
		validate(id, latitude, longitude, radius);
		this.regionId = id;
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.segmentId = segmentId;
		this.priority = priority;
	}

	/**
	 * Missing columns fall back to -999.0 coordinates or radius, which validate rejects. Segment
	 * id and priority default to 0.
	 */
	public GeofenceRegion(CursorReader reader) throws IllegalArgumentException {
		final String id = reader.getString("id", null);
		final String name = reader.getString("name", null);
		final double latitude = reader.getDouble("latitude", -999.0);
		final double longitude = reader.getDouble("longitude", -999.0);
		final float radius = reader.getFloat("radius", -999.0F);
		final int segmentId = reader.getInteger("segment_id", 0);
		final int priority = reader.getInteger("priority", 0);
		validate(id, latitude, longitude, radius);
		regionId = id;
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.segmentId = segmentId;
		this.priority = priority;
	}

	protected void validate(String id, double latitude, double longitude, float radius) throws IllegalArgumentException {
		validateLocation(id, latitude, longitude);
		// This also rejects 0, and a NaN radius passes the check because the comparison is false.
		if(radius <= 0) {
			throw new IllegalArgumentException("invalid radius: "+ radius);
		}
	}

	public String getRegionId() {
		return regionId;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	int getPriority() {
		return priority;
	}

	/**
	 * Column names must match the ones read by the CursorReader constructor, so rows can be
	 * written and read back.
	 */
	public ContentValues toContentValues() {
		final ContentValues values = new ContentValues();
		values.put("id", regionId);
		if(name != null) {
			values.put("name", name);
		}
		values.put("latitude", latitude);
		values.put("longitude", longitude);
		values.put("radius", radius);
		values.put("segment_id", segmentId);
		values.put("priority", priority);
		return values;
	}

	/**
	 * The region id becomes the request id, which removal by id and incoming transitions use to
	 * identify the region. Only enter and exit transitions are watched, and the geofence never
	 * expires.
	 */
	Geofence toGeofence() {
		return new Geofence.Builder()
			.setRequestId(regionId)
			.setCircularRegion(latitude, longitude, radius)
			.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
			.setExpirationDuration(Geofence.NEVER_EXPIRE)
			.build();
	}

	/**
	 * Uses the same fields as equals, compared by bit pattern so that NaN and -0.0 behave
	 * consistently with equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((regionId == null) ? 0 : regionId.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		long temp;
		temp = Double.doubleToLongBits(latitude);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(longitude);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + Float.floatToIntBits(radius);
		result = prime * result + segmentId;
		result = prime * result + priority;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Accepts subclasses, so a BeaconRegion can equal a GeofenceRegion whose fields match.
		if (obj == null || !(obj instanceof GeofenceRegion))
			return false;
		GeofenceRegion other = (GeofenceRegion) obj;
		if (regionId == null) {
			if (other.regionId != null)
				return false;
		} else if (!regionId.equals(other.regionId))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (Double.doubleToLongBits(latitude) != Double
			.doubleToLongBits(other.latitude))
			return false;
		if (Double.doubleToLongBits(longitude) != Double
			.doubleToLongBits(other.longitude))
			return false;
		if (Float.floatToIntBits(radius) != Float.floatToIntBits(other.radius))
			return false;
		if (segmentId != other.segmentId)
			return false;
		if (priority != other.priority)
			return false;
		return true;
	}
}

package com.garrotor.advert.adattribution;

import android.content.ContentValues;
import android.support.annotation.IntRange;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/** Represents a single geofence, beacon or location event. */
class AttributionEvent {

	/**
	 * Maps the int event codes stored on an AttributionEvent to the string names written into the
	 * "type" column.
	 */
	static final class EventType {

		/**
		 * Any code outside 0..7 falls through to "not_supported", the same name NOT_SUPPORTED
		 * gets. For example, 4 gives "GEOFENCE_EVENT_enter".
		 */
		static String typeName(@IntRange(from = 0, to = 7) int type) {
			return GEOFENCE_EVENT_PREFIX + (
				type == ENABLE ? "enable" :
				type == DISABLE ? "disable" :
				type == START ? "start" :
				type == END ? "end" :
				type == CROSSING ? "enter" :
				type == EXIT ? "exit" :
				type == DIALOG_CROSSING ? "dialogc" :
				type == NOT_SUPPORTED ? "not_supported" : "not_supported");
		}

		static final int
		ENABLE = 0, DISABLE = 1, START = 2, END = 3, CROSSING = 4,
		EXIT = 5, DIALOG_CROSSING = 6, NOT_SUPPORTED = 7;

		private static final String GEOFENCE_EVENT_PREFIX = "GEOFENCE_EVENT_";
	}

	protected int type;
	/**
	 * Serialised in UTC by formatTime, so it must be non-null by the time toContentValues runs.
	 */
	Date eventTime;
	AttributionType monitored;
	String monitoredId, externalId, externalSource, externalName, rssi;
	protected double latitude, longitude;

	protected AttributionEvent() {}

	/**
	 * Event tied to a monitored region. Coordinates get -999.0, which lies outside any real
	 * latitude or longitude.
	 */
	public AttributionEvent(int type, Date eventTime, AttributionType monitored, String monitoredId) {
		this.type = type;
		this.eventTime = eventTime;
		this.monitored = monitored;
		this.monitoredId = monitoredId;
		this.externalId = null;
		this.externalSource = null;
		this.externalName = null;
		// -999.0 is the same default toJson uses when the latitude or longitude column is absent.
		latitude = -999.0;
		longitude = -999.0;
	}

	/**
	 * Location-only event with no monitored region. The coordinates are stored only when the type
	 * is DIALOG_CROSSING.
	 */
	public AttributionEvent(int type, Date eventTime, double latitude, double longitude) {
		this.type = type;
		this.eventTime = eventTime;
		this.monitored = null;
		this.monitoredId = null;
		this.externalId = null;
		this.externalSource = null;
		this.externalName = null;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * Null fields are left out rather than stored as null, and rssi is also skipped when it is
	 * empty.
	 */
	ContentValues toContentValues() {
		final ContentValues values = new ContentValues();
		values.put("type", EventType.typeName(type));
		values.put("eventtime", formatTime(eventTime));
		if (monitored != null) {
			values.put("monitored", monitored.toString());
		}
		if (monitoredId != null) {
			values.put("monitored_id", monitoredId);
		}
		if (externalId != null) {
			values.put("external_id", externalId);
		}
		if (externalSource != null) {
			values.put("external_source", externalSource);
		}
		if (externalName != null) {
			values.put("external_name", externalName);
		}
		if (!TextUtils.isEmpty(rssi)) {
			values.put("rssi", rssi);
		}
		// Only DIALOG_CROSSING events carry coordinates, and toJson reads them back under the same
		// condition.
		if (type == EventType.DIALOG_CROSSING) {
			values.put("latitude", latitude);
			values.put("longitude", longitude);
		}
		return values;
	}

	/**
	 * A new formatter is built on each call because SimpleDateFormat is not thread-safe. The
	 * output looks like 2000-01-01T00:00:00.000Z.
	 */
	private static String formatTime(Date date) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		return formatter.format(date);
	}

	/**
	 * Builds the upload JSON from a stored event row. A JSONException leaves the object partly
	 * filled instead of failing.
	 */
	public static JSONObject toJson(CursorReader reader) {
		final JSONObject json = new JSONObject();
		final String type = reader.getString("type", null);
		final String eventTime = reader.getString("eventtime", null);
		final String monitored = reader.getString("monitored", null);
		final String monitoredId = reader.getString("monitored_id", null);
		final String externalSource = reader.getString("external_source", null);
		final String externalId = reader.getString("external_id", null);
		final String externalName = reader.getString("external_name", null);
		final String rssi = reader.getString("rssi", null);
		try {
			json.put("type", type);
			json.put("eventtime", eventTime);
			if(monitored != null) {
				json.put("monitored", monitored);
			}
			if(monitoredId != null) {
				// "id" and "name" can be written twice. A later externalId or externalName
				// overwrites the monitored values, because JSONObject.put replaces the existing
				// key.
				json.put("id", monitoredId);
			}
			if(monitored != null && monitoredId != null) {
				// Region name and segment id come from columns in the same cursor row, probably
				// joined from the region table; they are not stored by toContentValues.
				json.put("name", reader.getString("monitored_name", null));
				json.put("segment_id", reader.getInteger("monitored_segment_id", null));
			}
			if(externalId != null) {
				json.put("id", externalId);
			}
			if (externalSource != null) {
				json.put("source", externalSource);
			}
			if (externalName != null) {
				json.put("name", externalName);
			}
			if (!TextUtils.isEmpty(rssi)) {
				json.put("rssi", rssi);
			}
			// The stored type is the string name, so the check compares against typeName rather
			// than the int code.
			if (EventType.typeName(EventType.DIALOG_CROSSING).equals(type)) {
				json.put("latitude", reader.getDouble("latitude", -999.0));
				json.put("longitude", reader.getDouble("longitude", -999.0));
			}
		} catch(JSONException e) {
			// ignore
		}
		return json;
	}
}

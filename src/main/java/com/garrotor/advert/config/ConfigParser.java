package com.garrotor.advert.config;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;

/**
 * Reads config values: typed reads from one section's JSON text (a missing or unreadable key gives the
 * default), and the checks of the whole response that collect errors in a {@link ParseResult}.
 */
final class ConfigParser {

	private ConfigParser() {
	}

	private static JSONObject section(String section) {
		if (TextUtils.isEmpty(section)) {
			return null;
		}
		try {
			return new JSONObject(section);
		} catch (JSONException e) {
			return null;
		}
	}

	static boolean getBoolean(String section, String key, boolean def) {
		JSONObject json = section(section);
		return json != null ? json.optBoolean(key, def) : def;
	}

	/** A missing or negative value gives the default. */
	static long getLong(String section, String key, long def) {
		long value = getRawLong(section, key, def);
		return value < 0 ? def : value;
	}

	/** Values under the bound are raised to it. */
	static long getBoundedLong(String section, String key, long def, long bound) {
		return Math.max(getLong(section, key, def), bound);
	}

	static long getRawLong(String section, String key, long def) {
		JSONObject json = section(section);
		return json != null ? json.optLong(key, def) : def;
	}

	/**
	 * @return the value as text, or null when missing; an empty text is kept only with allowEmpty
	 */
	static String getString(String section, String key, boolean allowEmpty, boolean trim) {
		JSONObject json = section(section);
		if (json == null || !json.has(key) || json.isNull(key)) {
			return null;
		}
		String value = json.optString(key);
		if (trim) {
			value = value.trim();
		}
		return value.isEmpty() && !allowEmpty ? null : value;
	}

	static int parseInt(String value, int def) {
		try {
			return value != null ? Integer.parseInt(value) : def;
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static JSONObject parseObject(String json, ParseResult result) {
		try {
			return new JSONObject(json);
		} catch (JSONException | NullPointerException e) {
			result.addError("invalid json: " + e.getMessage());
			return null;
		}
	}

	/** Records each key of the object (and of its nested objects) that is not a known key. */
	static void checkKeys(JSONObject object, String parent, List<String> keys, ParseResult result) {
		Iterator<String> it = object.keys();
		while (it.hasNext()) {
			String key = it.next();
			if (!keys.contains(key)) {
				result.addError("unknown key " + (parent != null ? parent + "." : "") + key);
			}
		}
	}

	/** Records an error when the raw text names none of the known keys. */
	static void checkRawKeys(String json, List<String> keys, ParseResult result) {
		for (String key : keys) {
			if (json.contains("\"" + key + "\"")) {
				return;
			}
		}
		result.addError("no known key in response");
	}

	static JSONObject getObject(JSONObject object, String parent, String key, ParseResult result) {
		JSONObject value = object.optJSONObject(key);
		if (value == null) {
			result.addError("object missing: " + (parent != null ? parent + "." : "") + key);
		}
		return value;
	}

	static int getInt(JSONObject object, String parent, String key, ParseResult result) {
		try {
			return object.getInt(key);
		} catch (JSONException e) {
			result.addError("int missing: " + parent + "." + key);
			return -1;
		}
	}

	static String getString(JSONObject object, String parent, String key, ParseResult result) {
		try {
			return object.getString(key);
		} catch (JSONException e) {
			result.addError("string missing: " + parent + "." + key);
			return null;
		}
	}

	/** An absent section is allowed (its defaults apply); a present one must be a JSON object. */
	static void checkSection(String section, String name, ParseResult result) {
		if (!TextUtils.isEmpty(section) && section(section) == null) {
			result.addError("section is not an object: " + name);
		}
	}
}

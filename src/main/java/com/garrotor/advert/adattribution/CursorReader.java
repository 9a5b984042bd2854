package com.garrotor.advert.adattribution;

import android.database.Cursor;

/**
 * Helper class for reading values from a database cursor.
 */
class CursorReader {
    private final Cursor cursor;

    /**
     * @param cursor Database cursor to read
     */
    public CursorReader(Cursor cursor) {
        this.cursor = cursor;
    }

    /**
     * @param key          Value to fetch
     * @param defaultValue Value to use if the cursor does not contain
     *                     the key provided.
     * @return Value, or default value as fallback.
     */
    public String getString(String key, String defaultValue) {
        int index = cursor.getColumnIndex(key);
        // A missing column yields the default; a present but SQL NULL column is returned as the
        // cursor gives it.
        return index >= 0 ? cursor.getString(index) : defaultValue;
    }

    /**
     * @param key          Value to fetch
     * @param defaultValue Value to use if the cursor does not contain
     *                     the key provided.
     * @return Value, or default value as fallback.
     */
    Integer getInteger(String key, Integer defaultValue) {
        int index = cursor.getColumnIndex(key);
        // A NULL value here reads as 0 through getInt, not as the default.
        return index >= 0 ? cursor.getInt(index) : defaultValue;
    }

    /**
     * @param key          Value to fetch
     * @param defaultValue Value to use if the cursor does not contain
     *                     the key provided.
     * @return Value, or default value as fallback.
     */
    float getFloat(String key, float defaultValue) {
        int index = cursor.getColumnIndex(key);
        return index >= 0 ? cursor.getFloat(index) : defaultValue;
    }

    /**
     * @param key          Value to fetch
     * @param defaultValue Value to use if the cursor does not contain
     *                     the key provided.
     * @return Value, or default value as fallback.
     */
    double getDouble(String key, double defaultValue) {
        int index = cursor.getColumnIndex(key);
        return index >= 0 ? cursor.getDouble(index) : defaultValue;
    }

}

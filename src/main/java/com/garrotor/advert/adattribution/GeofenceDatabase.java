package com.garrotor.advert.adattribution;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Database helper for geofence regions, beacons and geofence events.
 * <p>
 *     <b>Important: the event tracking classes are heavily dependent on change to
 *     the db column names and types so please keep those in mind when making
 *     adjustments to any column names or types</b>
 * </p>
 */
class GeofenceDatabase extends SQLiteOpenHelper {
    private static volatile GeofenceDatabase instance;

    /**
     * Singleton retrieval.
     *
     * @param context {@link Context}
     * @return singleton instance
     */
    public static GeofenceDatabase getInstance(Context context) {
        // Double-checked locking; volatile makes the published instance visible to other threads.
        if (instance == null)  {
            synchronized (GeofenceDatabase.class) {
                if (instance == null) {
                    instance = new GeofenceDatabase(context);
                }
            }
        }
        return instance;
    }

    /**
     * Constructor.
     *
     * @param context {@link Context}
     */
    private GeofenceDatabase(Context context) {
        // Raising version 7 drops every table via onUpgrade, losing stored events.
        super(context, "geofencing.db", null, 7);
    }

    /**
     * Overrides object's clone.
     * <p>
     *     Clone not allowed, the DB is a singleton.
     * </p>
     * @return never
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException("Clone is not allowed.");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any schema change discards all data rather than migrating it.
        dropAllTables(db);
        createTables(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    @Override
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }

    /**
     * Quotes a value for use as an SQL string literal.
     *
     * @param value value to quote
     * @return quoted and escaped value, or NULL
     */
    private static String quoteSql(String value) {
        // Null becomes the bare SQL NULL, which never matches in an IN list.
        return value == null ? "NULL" : DatabaseUtils.sqlEscapeString(value);
    }

    /**
     * Creates tables.
     * Modify this method in case you add/remove/edit events/tables.
     *
     * @param db {@link SQLiteDatabase} to create tables in
     */
    private void createTables(SQLiteDatabase db) {
        final String createGeofenceTableSql = "CREATE TABLE geofenceRegions (id TEXT PRIMARY KEY, name TEXT, "
                + "latitude DOUBLE NOT NULL, longitude DOUBLE NOT NULL, radius FLOAT NOT NULL, "
                + "segment_id INTEGER, priority INTEGER DEFAULT 0, monitored BOOLEAN DEFAULT 0);";
        // Beacon rows need a non-null guid; inserts with a null guid throw and are skipped during
        // replace.
        final String createBeaconTableSql = "CREATE TABLE geofenceBeacons (id TEXT PRIMARY KEY, name TEXT, "
                + "guid TEXT NOT NULL, major INTEGER, minor INTEGER, "
                + "latitude DOUBLE NOT NULL, longitude DOUBLE NOT NULL, radius FLOAT NOT NULL, "
                + "segment_id INTEGER, priority INTEGER DEFAULT 0, rssi TEXT DEFAULT NULL);";
        final String createEventTableSql = "CREATE TABLE geofenceEvents (id INTEGER PRIMARY KEY, "
                + "type TEXT NOT NULL, eventtime TEXT NOT NULL, monitored TEXT DEFAULT NULL, "
                + "monitored_id TEXT DEFAULT NULL, external_source TEXT DEFAULT NULL, "
                + "external_id TEXT DEFAULT NULL, external_name TEXT DEFAULT NULL, "
                + "latitude DOUBLE, longitude DOUBLE, rssi TEXT DEFAULT NULL);";


        // Collect sql statements and run as a single transaction
        List<String> sqlQueries = new ArrayList<>();
        sqlQueries.add(createGeofenceTableSql);
        sqlQueries.add(createBeaconTableSql);
        sqlQueries.add(createEventTableSql);

        try {
            // All three tables are created or none are.
            db.beginTransaction();
            for (String query : sqlQueries) {
                db.execSQL(query);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes all the tables from the DB.
     *
     * @param db {@link SQLiteDatabase} to drop tables of
     */
    private void dropAllTables(SQLiteDatabase db) {
        // Retrieve all tables from the database
        List<String> tableNames = new ArrayList<>();
        try {
            db.beginTransaction();

            Cursor tablesCursor = db.query("sqlite_master", new String[]{"name"},
                    "type = ?", new String[]{"table"}, null, null,
                    null);

            try {
                while(tablesCursor.moveToNext()) {
                    tableNames.add(tablesCursor.getString(0));
                }
            } finally {
                tablesCursor.close();
            }

            Iterator<String> tableNamesIterator = tableNames.iterator();
            while (tableNamesIterator.hasNext()) {
                String table = tableNamesIterator.next();
                // Drop table
                db.execSQL("DROP TABLE "+table);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Replace the geofences in the table with the ones provided.
     *
     * @param geofences Geofences to put into the table.
     */
    synchronized void replaceGeofences(List<Object> geofences) {
        SQLiteDatabase db = getWritableDatabase();

        try {
            db.beginTransaction();

            List<String> monitoredRegions = new ArrayList<>();

            // Back up monitored regions.
            Cursor query = db.query(
                    "geofenceRegions", new String[] { "id" },
                    "monitored = 1", null, null, null, null);

            try {
                while (query.moveToNext()) {
                    // Ids are quoted now because they are spliced into raw SQL below.
                    monitoredRegions.add(quoteSql(query.getString(0)));
                }
            } finally {
                query.close();
            }

            // Clear the regions and beacons tables.
            db.delete("geofenceRegions", null, null);
            db.delete("geofenceBeacons", null, null);

            // Insert the new beacons and regions.
            Iterator<Object> geofenceIterator = geofences.iterator();

            while (geofenceIterator.hasNext()) {
                // A bad insert such as a duplicate id skips only that geofence; the rest are still
                // inserted.
                try {
                    Object geofence = geofenceIterator.next();

                    if (geofence instanceof BeaconRegion) {
                        BeaconRegion beacon = (BeaconRegion) geofence;
                        db.insertOrThrow("geofenceBeacons", null, beacon.toContentValues());
                    } else if (geofence instanceof GeofenceRegion) {
                        GeofenceRegion place = (GeofenceRegion) geofence;
                        db.insertOrThrow("geofenceRegions", null, place.toContentValues());
                    }
                } catch (SQLException e) {
                    // we just ignore those.
                }
            }

            // Put back previously monitored regions.
            if (!monitoredRegions.isEmpty()) {
                String buildInSql = String.format("UPDATE %s SET monitored = 1 WHERE id IN (%s)",
                        "geofenceRegions", TextUtils.join(",", monitoredRegions));
                db.execSQL(buildInSql);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }


    /**
     * Update what regions are monitored.
     *
     * @param ids Ids of regions that are monitored.
     */
    synchronized void setMonitoredRegions(String[] ids) {
        SQLiteDatabase db = getWritableDatabase();

        // A null array throws here; an empty one clears every monitored flag.
        if (ids.length > 0) {
            // If ids are provided, set the monitored flag for the region with id.
            List<String> quotedIds = new ArrayList<>();
            for (String id : ids) {
                quotedIds.add(quoteSql(id));
            }
            // One statement both sets listed ids to 1 and resets all others to 0.
            String sql = String.format("UPDATE %s SET monitored = (CASE WHEN id IN (%s) THEN 1 ELSE 0 END)",
                    "geofenceRegions", TextUtils.join(",", quotedIds));
            db.execSQL(sql);
        } else {
            // If ids are not provided, it means there aren't any regions monitored
            // anymore.
            String sql = String.format("UPDATE %s SET monitored = 0", "geofenceRegions");
            db.execSQL(sql);
        }
    }

    /**
     * Retrieves all geofences and beacons.
     *
     * @return List of all geofences.
     */
    synchronized List<GeofenceRegion> getAllGeofences() {
        // Regions and beacons are merged into one list, regions first.
        List<GeofenceRegion> geofenceRegions = queryRegions(null);
        geofenceRegions.addAll(queryBeacons());

        return geofenceRegions;
    }

    /**
     * Retrieve geofences which are checked as monitored in the database.
     *
     * @return returns monitored places.
     */
    synchronized List<GeofenceRegion> getMonitoredRegions() {
        return queryRegions("monitored = 1");
    }

    /**
     * Retrieve the geofences matching the given selection from database.
     *
     * @return List of regions
     */
    private List<GeofenceRegion> queryRegions(String query) {
        SQLiteDatabase db = getReadableDatabase();
        List<GeofenceRegion> geofences = new ArrayList<>();
        Cursor cursor = null;

        try {
            cursor = db.query(true, "geofenceRegions", null, query, null, null, null, null, null);
            CursorReader reader = new CursorReader(cursor);
            while (cursor.moveToNext()) {
                try {
                    // Rows failing region validation are left out instead of failing the query.
                    GeofenceRegion geofenceRegion = new GeofenceRegion(reader);
                    geofences.add(geofenceRegion);
                } catch (IllegalArgumentException e) {
                    // Ignore invalid items.
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return geofences;
    }

    /**
     * Retrieve all beacons from database.
     *
     * @return List of beacons
     */
    private List<BeaconRegion> queryBeacons() {
        SQLiteDatabase db = getReadableDatabase();
        List<BeaconRegion> beacons = new ArrayList<>();
        Cursor cursor = null;

        try {
            cursor = db.query(true, "geofenceBeacons", null, null, null, null, null, null, null);
            CursorReader reader = new CursorReader(cursor);
            while (cursor.moveToNext()) {
                try {
                    BeaconRegion beaconRegion = new BeaconRegion(reader);
                    beacons.add(beaconRegion);
                } catch (IllegalArgumentException e) {
                    // Ignore invalid items.
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return beacons;
    }

    synchronized void insertEvents(List<AttributionEvent> events) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            // Run in one transaction.
            db.beginTransaction();

            // Insert events to events table.
            for (AttributionEvent event : events) {
                // A single failed insert throws and rolls back the whole batch.
                db.insertOrThrow("geofenceEvents", null, event.toContentValues());
            }

            db.setTransactionSuccessful();
        } finally {
           db.endTransaction();
        }
    }

    synchronized void deleteEvents(Integer[] eventIds) {
        // An empty array gives "()", which SQLite rejects.
        String ids = "("+TextUtils.join(",", eventIds)+")";
        SQLiteDatabase db = getWritableDatabase();
        db.delete("geofenceEvents", "id IN " + ids, null );
    }

    public synchronized LinkedHashMap<Integer, JSONObject> getEventMap() {

        SQLiteDatabase db = getReadableDatabase();
        LinkedHashMap<Integer, JSONObject> map = new LinkedHashMap<>();
        // Events join a region or a beacon by the monitored type; beacon, place and wifi events
        // all look up the beacons table.
        String query = "SELECT ge.*, " +
                "COALESCE(gr.name, gb.name) " +
                "AS monitored_name, " +
                "COALESCE(gr.segment_id, gb.segment_id) " +
                "AS monitored_segment_id " +
                "FROM geofenceEvents AS ge " +
                "LEFT JOIN geofenceRegions AS gr " +
                "ON ge.monitored = '"+ AttributionType.REGION.toString() +
                "' AND ge.monitored_id=gr.id " +
                "LEFT JOIN geofenceBeacons AS gb " +
                "ON (ge.monitored = '"+ AttributionType.BEACON.toString() +
                "' OR  ge.monitored ='"+ AttributionType.PLACE.toString() +
                "' OR  ge.monitored ='"+ AttributionType.WIFI.toString()+"') " +
                "AND ge.monitored_id=gb.id";
        Cursor cursor  = null;

        try {
            cursor = db.rawQuery(query, null);
            CursorReader reader = new CursorReader(cursor);

            while (cursor.moveToNext()) {
                Integer id = reader.getInteger("id", 0);
                // Rows with a missing or zero id are left out of the map.
                if (id > 0) {
                    map.put(id, AttributionEvent.toJson(reader));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return map;
    }

    synchronized void resetTables() {
        // Same reset as an upgrade: all tables are dropped and the three are recreated empty.
        SQLiteDatabase db = getWritableDatabase();
        dropAllTables(db);
        createTables(db);
    }
}

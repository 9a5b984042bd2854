package com.garrotor.advert.adattribution;

import android.content.ContentValues;

/**
 * Implementation for beacon regions.
 */
public class BeaconRegion extends GeofenceRegion {
    /** Key of the beacon region's geoxguid parameter */
    private final String guid;

    /** Key of the beacon region's major id parameter */
    private final int major;

    /** Key of the beacon region's minor id parameter */
    private final int minor;

    /** Key of the beacon region's rssi parameter */
    private final String rssi;

    /**
     * Constructor with individual arguments.
     *
     * @param id        region id
     * @param name      region name
     * @param guid      beacon region guid
     * @param major     beacon region major id
     * @param minor     beacon region minor id
     * @param rssi      comma-delimited rssi levels at which to calculate proximity
     * @param latitude  region latitude
     * @param longitude region longitude
     * @param radius    region radius
     * @param segmentId (sub nullable) sub segment id
     * @param priority  region priority factor
     */
    public BeaconRegion(String id, String name, String guid, int major, int minor, String rssi,
                        double latitude, double longitude, float radius, int segmentId, int priority)
            throws IllegalArgumentException {
        // The parent constructor runs the validate override below before the beacon fields are
        // assigned.
        super(id, name, latitude, longitude, radius, segmentId, priority);

        this.guid = guid;
        this.major = major;
        this.minor = minor;
        this.rssi = rssi;

        // Both ids must fit 0 to 65535, so bad rows throw and are skipped when read back.
        validateMajorMinor(minor, major);
    }

    /**
     * Constructor that takes a cursor reader.
     * @param reader Cursor to read.
     */
    public BeaconRegion(CursorReader reader) {
        super(reader);
        this.guid = reader.getString("guid", null);
        // A missing major or minor column reads as 0, which passes validation.
        this.major = reader.getInteger("major", 0);
        this.minor = reader.getInteger("minor", 0);
        this.rssi = reader.getString("rssi", null);

        validateMajorMinor(minor, major);
    }

    /**
     * Retrieves this region geoxguid parameter.
     *
     * @return beacon region guid
     */
    public String getGuid() {
        return guid;
    }

    /**
     * Retrieves this region major id parameter.
     *
     * @return beacon region major id
     */
    public int getMajor() {
        return major;
    }

    /**
     * Retrieves this region minor id parameter.
     *
     * @return beacon region minor id
     */
    public int getMinor() {
        return minor;
    }

    /**
     * Returns a ContentValues containing all the properties of this GeofenceRegion.
     *
     * @return content values for this object
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();

        values.put("guid", this.guid);
        values.put("major", this.major);
        values.put("minor", this.minor);
        values.put("rssi", this.rssi);

        return values;
    }

    /**
     * Validation for major and minor parameters.
     *
     * @param minor minor id
     * @param major major id
     * @throws IllegalArgumentException if either id is invalid
     */
    private void validateMajorMinor(int minor, int major) throws IllegalArgumentException {
        if (minor < 0 || minor > 65535) {
            throw new IllegalArgumentException("invalid minor: " + minor);
        }
        if (major < 0 || major > 65535) {
            throw new IllegalArgumentException("invalid major: " + major);
        }
    }

    /**
     * Additional validation for beacon parameters.
     *
     * @param id        beacon region id
     * @param latitude  beacon region latitude
     * @param longitude beacon region longitude
     * @param radius    beacon region radius
     * @throws IllegalArgumentException if at least one of the parameters is invalid
     */
    @Override
    protected void validate(String id, double latitude, double longitude, float radius)
            throws IllegalArgumentException {
        // Only the id, latitude and longitude are checked for beacons; the radius is not.
        validateLocation(id, latitude, longitude);
    }

    @Override
    public int hashCode() {
        // Mixes every field compared in equals, so equal regions hash alike.
        int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((guid == null) ? 0 : guid.hashCode());
        result = prime * result + major;
        result = prime * result + minor;
        result = prime * result + ((rssi == null) ? 0 : rssi.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        // The super check passes first; a non-beacon object that satisfied it still returns false
        // here.
        if (obj instanceof BeaconRegion) {
            BeaconRegion other = (BeaconRegion) obj;
            return ((guid == null) ? other.guid == null : guid.equals(other.guid))
                    && ((rssi == null) ? other.rssi == null : rssi.equals(other.rssi))
                    && major == other.major
                    && minor == other.minor;
        }
        return false;
    }
}
